/*
 * Gates the app on a string check. check reads a text value from the application's manifest
 * metadata and takes the first two dot-separated segments of the package name. It then asks
 * RSA.doCheck to accept that package id paired with one of three candidate strings, each passed
 * with the same fixed second string. Candidates are tried in order: the manifest value, the
 * embedded constant, then an inline constant, and the first acceptance ends the search. If none is
 * accepted, or the package name has fewer than two segments, a RuntimeException is thrown.
 */
package org.altavo.java.certificate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Certificate {
    private static final String embeddedKey =
            "cD2OmwzKioYlInXc5Nsw6VFHo+fMoGPyypp4LMmCDXszgdYKYcrSYTQlNQp4PbrjxykmPDWI1r2hXRqoAAhua6UAYqZVNYpfESwxBu4GW2o1X0hbUO+U6qzVKPuBq7UyZCwUEyOK1gZ0O9GrPShk3c6lmR29cfJzd79iNnv9D/o=";

    private Certificate() {
    }

    public static void check(Context context) {
        boolean b = false;
        String certificate = getApplicationMetaData(context, "org.altavo.CERTIFICATE");
        String packageName = context.getPackageName();
        // split takes a regex, so the dot is escaped; "com.example.app" gives three segments and a
        // package id of "com.example".
        String[] split = packageName.split("\\.");
        if (split.length < 2) {
            throw new RuntimeException();
        }

        // first two segments of the package name
        String packageId = split[0] + "." + split[1];
        // A missing or non-string metadata value skips this first attempt rather than failing.
        if (certificate != null) {
            b = RSA.doCheck(packageId, certificate,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCe2Ow5nhZlcGBdkwpoVKZxJY70fmZ3GBVfDh9nfa1R5UpFfUJ1rgwFnio2t3mgzdMlwT2mjLLjCa1VxoSmkfEtXdu3A+dNTFtsmshyoXM1sSUQnJcQqhMrdLJ4bLj7WzacFic+yoKxvpr6UDdyVa+hwxiWhPt5Xk7DsFwjfB7SVwIDAQAB");
        }
        if (b == false) {
            b = RSA.doCheck(packageId, Certificate.embeddedKey,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCe2Ow5nhZlcGBdkwpoVKZxJY70fmZ3GBVfDh9nfa1R5UpFfUJ1rgwFnio2t3mgzdMlwT2mjLLjCa1VxoSmkfEtXdu3A+dNTFtsmshyoXM1sSUQnJcQqhMrdLJ4bLj7WzacFic+yoKxvpr6UDdyVa+hwxiWhPt5Xk7DsFwjfB7SVwIDAQAB");
        }
        if (b == false) {
            b = RSA.doCheck(packageId,
                    "D+D4TsBwMbZvL5NYCdtDVsBGYFmiPcKLngvOcIpAOSaVZyqrghgRxLaSBnQlWPeDO0RXf1ZnQm0P0mb7kbmA80p/cldG2wv+ctRn+AoY+sIkZzK1noUIy+xkLk6FJI3I471WRox8UO2PytxWND7fQvH2Mef/SOf6AfUFRHaoRi0=",
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCe2Ow5nhZlcGBdkwpoVKZxJY70fmZ3GBVfDh9nfa1R5UpFfUJ1rgwFnio2t3mgzdMlwT2mjLLjCa1VxoSmkfEtXdu3A+dNTFtsmshyoXM1sSUQnJcQqhMrdLJ4bLj7WzacFic+yoKxvpr6UDdyVa+hwxiWhPt5Xk7DsFwjfB7SVwIDAQAB");
        }
        if (b == false) {
            throw new RuntimeException();
        }
    }

    /**
     * Returns the metadata value for metaKey only when it is a String. A lookup failure is printed
     * and treated like an absent value, so the result is null rather than an exception.
     */
    public static String getApplicationMetaData(Context context, String metaKey) {
        ApplicationInfo applicationInfo = null;
        String certificate = null;
        String packageName = context.getPackageName();
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (applicationInfo != null && applicationInfo.metaData != null) {
            Object object = applicationInfo.metaData.get(metaKey);
            if (object instanceof String) {
                certificate = (String) object;
            }
        }
        return certificate;
    }
}
