package org.altavo.android.app;

/**
 * @brief: normalize and compare application/component version
 */
public class VersionNumber implements Comparable<VersionNumber>{
	private int major;	// Major Version
	private int minor;	// Minor Version
	private int revision;	// Major Revision
	private int build;	// Build numbers
	private String versionName;
	
	public VersionNumber(String versionName){
		// Fields beyond the fourth are ignored. Each part is compared as a number, so "1.10" gets
		// minor 10 and sorts after "1.9".
		String[] fields = versionName.split("\\.");
		int len = fields.length;
		if(len > 0){
			major = parseNumber(fields[0]);
		}
		if(len >= 2){
			minor = parseNumber(fields[1]);
		}
		if(len >= 3){
			revision = parseNumber(fields[2]);
		}
		if(len >= 4){
			build = parseNumber(fields[3]);
		}
		this.versionName = versionName;
	}
	
	public VersionNumber(int major,int minor){
		this.major = major;
		this.minor = minor;
		this.versionName = major+"."+minor;
	}

	public VersionNumber(int major,int minor,int revision){
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.versionName = major+"."+minor+"."+revision;
	}

	public VersionNumber(int major,int minor,int revision,int build){
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.build = build;
		this.versionName = major+"."+minor+"."+revision+"."+build;
	}
	/**
	 * A field that is not a decimal integer, such as "beta" or an empty string, gives 0 after its
	 * stack trace is printed; "2.beta" thus parses as major 2, minor 0.
	 */
	static private int parseNumber(String field){
		int number = 0;
		try{
			number = Integer.valueOf(field);
		}catch(Exception e){
			e.printStackTrace();
		}
		return number;
	}
	public String getVersionNumber(){
		return versionName;
	}
	public int getMajor(){
		return major;
	}
	public int getMinor(){
		return minor;
	}
	public int getRevision(){
		return revision;
	}
	public int getBuild(){
		return build;
	}
	/**
	 * Returns only -1, 0 or 1, decided by the first part that differs; build is compared only when
	 * major, minor and revision all match.
	 */
	@Override
	// > 1 > 0 < -1
	public int compareTo(VersionNumber obj) {
		System.out.println(this+" compareTo "+obj);
		int res = 0;
		if(major > obj.major){
			res = 1;
		}else if(major < obj.major){
			res = -1;
		}else{
			if(minor > obj.minor){
				res = 1;
			}else if(minor < obj.minor){
				res = -1;
			}else{
				if(revision > obj.revision){
					res = 1;
				}else if(revision < obj.revision){
					res = -1;
				}else{
					if(build > obj.build){
						res = 1;
					}else if(build < obj.build){
						res = -1;
					}
				}
			}
		}
		return res;
	}
	
	public String toString(){
		StringBuilder sbText = new StringBuilder();
		sbText.append("Ver:");
		sbText.append(versionName);
		return sbText.toString();
	}
}
