package com.prinotro.qiandan.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @class: JacksonUtils
 * @description: JSON解析工具类
 */
public final class JacksonUtils {
    /**
     * One shared mapper is used for every call, so settings changed through the static setters
     * apply to all later reads and writes.
     */
    private static ObjectMapper sObjectMapper = new ObjectMapper();

    static {
        // Unknown JSON fields are ignored instead of failing, so payloads may carry properties the
        // target class lacks.
        configureFailOnUnknownProperties(sObjectMapper, false);
        configureEscapeNonAscii(sObjectMapper, true);
        setUpperCasePropertyNamingStrategyEnabled(false);
    }

    /**
     * 设置是否失败在未知类型的属性
     *
     * @param objectMapper 实例
     * @param enabled      是否使能
     */
    public static void configureFailOnUnknownProperties(ObjectMapper objectMapper, boolean enabled) {
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, enabled);
    }

    /**
     * 配置是否转换ASCII码
     *
     * @param objectMapper 实例
     * @param enabled      是否使能
     */
    public static void configureEscapeNonAscii(ObjectMapper objectMapper, boolean enabled) {
        objectMapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, enabled);
    }

    /**
     * 设置大写命名策略
     *
     * @param enabled 是否启用
     */
    public static void setUpperCasePropertyNamingStrategyEnabled(boolean enabled) {
        // Passing false leaves the mapper's current naming strategy untouched.
        if (enabled) {
            sObjectMapper.setPropertyNamingStrategy(new PropertyNamingStrategy.PropertyNamingStrategyBase() {
                private static final long serialVersionUID = 1L;

                @Override
                public String translate(String propertyName) {
                    // Upper-cases only the first word character, e.g. "userName" becomes
                    // "UserName".
                    propertyName = propertyName.replaceAll("^\\w", propertyName.toUpperCase().substring(0, 1));
                    return propertyName;
                }
            });
        }
    }

    private JacksonUtils() {
    }

    /**
     * 获取 ObjectMapper
     *
     * @return sObjectMapper
     */
    public static ObjectMapper getObjectMapper() {
        return sObjectMapper;
    }

    /**
     * 检查BOM
     *
     * @param jsonString js
     * @return js
     */
    public static String checkBOM(String jsonString) {
        // Null passes through unchanged; only one leading U+FEFF byte order mark is stripped, so
        // parsing starts at the JSON text itself.
        if (jsonString != null) {
            if (jsonString.startsWith("\ufeff")) {
                jsonString = jsonString.substring(1);
            }
        }
        return jsonString;
    }

    /**
     * 读取JSON字符串
     *
     * @param jsonString json字符串
     * @param pojo       实体类
     * @param <T>        T
     * @return Pojo 实体
     */
    public static <T> T read(String jsonString, Class<T> pojo) {
        // Any failure is printed and turned into a null return, so null can mean either a parse
        // error or a JSON null.
        try {
            jsonString = checkBOM(jsonString);
            return sObjectMapper.readValue(jsonString, pojo);
        } catch (Exception e) {
            System.err.println("read json failed : " + e);
        }

        return null;
    }

    /**
     * 序列化 map
     *
     * @param root json
     * @param pojo 实体类
     * @param path 路径
     * @param <T>  类型
     */
    public static <T> Map<String, T> readObject(JsonNode root, Class<T> pojo, String... path) {
        try {
            // A null path reads the root itself; path() returns a missing node rather than null
            // for an absent key, so the walk does not throw.
            if (path != null) {
                for (String node : path) {
                    root = root.path(node);
                }
            }
            // The subtree is written back to text and parsed again as Map<String, T>.
            String jsonString = root.toString();
            return sObjectMapper.readValue(jsonString, getMapType(Map.class, String.class, pojo));
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("read json failed : " + e);
            Log.d("TAG", "异常：" + e, e);
        }

        return null;
    }

    /**
     * 获取MapType
     *
     * @param cls         集合
     * @param keyClass    键
     * @param valueClass 类型
     * @return MapType
     */
    public static JavaType getMapType(Class<?> cls, Class<?> keyClass, Class<?> valueClass) {
        TypeFactory typeFactory = TypeFactory.defaultInstance();
        // Example: (Map, String, User) gives Map<String, User>.
        return typeFactory.constructMapLikeType(cls, keyClass, valueClass);
    }

    /**
     * 读取JSON字符串
     *
     * @param jsonString json字符串，可以为数组
     * @param pojo       实体类
     * @param path       路径
     * @param <T>        T
     * @return Pojo 实体
     */
    public static <T> T read(String jsonString, Class<T> pojo, String... path) {
        try {
            jsonString = checkBOM(jsonString);
            // Parsing to a tree first lets read(JsonNode, ...) pick list or single-object binding
            // from the node type.
            JsonNode root = sObjectMapper.readTree(jsonString);
            return read(root, pojo, path);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("read json failed : " + e);
        }

        return null;
    }

    /**
     * 序列化json数据
     *
     * @param jsonString json
     * @param pojo       实体类
     * @param path       路径
     * @param <T>        类型
     * @return pojo
     */
    public static <T> List<T> readArray(String jsonString, Class<T> pojo, String... path) {
        // The result is only a real List when the node at path is a JSON array; otherwise the
        // single bound object is returned through this cast.
        return (List) read(jsonString, pojo, path);
    }

    /**
     * 创建对象
     *
     * @param jsonString json字符串，可以为数组
     * @return json对象
     */
    public static JsonNode createJsonNode(String jsonString) {
        try {
            jsonString = checkBOM(jsonString);
            return sObjectMapper.readTree(jsonString);
        } catch (Exception e) {
            System.err.println("create json node failed : " + e);
        }

        return null;
    }

    /**
     * 获取 boolean 类型的数据
     *
     * @param root Json
     * @param path 路径
     * @return boolean
     */
    public static Boolean readBoolean(JsonNode root, String... path) {
        return read(root, Boolean.class, path);
    }

    /**
     * 获取 int 的数据
     *
     * @param root json
     * @param path 路径
     * @return int 整型
     */
    public static Integer readInt(JsonNode root, String... path) {
        return read(root, Integer.class, path);
    }

    /**
     * 获取double 类型的数据
     *
     * @param root json
     * @param path 路径
     * @return double 类型
     */
    public static Double readDouble(JsonNode root, String... path) {
        return read(root, Double.class, path);
    }

    /**
     * 获取String 类型的数据
     *
     * @param root json
     * @param path 路径
     * @return string
     */
    public static String readString(JsonNode root, String... path) {
        return read(root, String.class, path);
    }

    /**
     * 根据路径获取目标对象
     *
     * @param root  json
     * @param pojo  bean
     * @param path  路径
     * @param <T>   类型
     * @return 任意
     */
    public static <T> T read(JsonNode root, Class<T> pojo, String... path) {
        try {
            // Each name steps one level down from the current node.
            for (String node : path) {
                root = root.path(node);
            }
            String jsonString = root.toString();
            // Arrays are always bound as List<pojo> whatever T is; the List is returned cast to T,
            // which readArray relies on.
            if (root.getNodeType() == JsonNodeType.ARRAY) {
                JavaType jt = getCollectionType(List.class, pojo);
                return (T) sObjectMapper.readValue(jsonString, jt);
            }
            return sObjectMapper.readValue(jsonString, pojo);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("read json failed : " + e);
        }

        return null;
    }

    /**
     * 对象反序列化
     *
     * @param root json
     */
    public static <T> List<T> readArray(JsonNode root, Class<T> pojo, String... path) {
        return (List) read(root, pojo, path);
    }

    /**
     * 对象反序列化
     *
     * @param root json
     */
    public static <T> T readElement(JsonNode root, Class<T> pojo, String... path) {
        // An empty-string segment steps into the first child (first array element or first field
        // value); any other segment is a field name.
        for (String node : path) {
            if (node.equals("")) {
                root = root.elements().next();
            } else {
                root = root.path(node);
            }
        }
        // Binds only the first child of the resolved node; returns null when it has no children.
        Iterator<JsonNode> iterator = root.elements();
        if (iterator.hasNext()) {
            return read(iterator.next(), pojo);
        }
        return null;
    }

    /**
     * 遍历获取 json
     *
     * @param root json
     * @param pojo 实体类
     * @param path 路径
     * @param <T>  类型
     * @return list
     */
    public static <T> List<T> readArra(JsonNode root, Class<T> pojo, String... path) {
        // Same path rules as readElement. Each child is bound on its own, and a child that fails
        // to bind is added as null, so the list size equals the child count.
        for (String node : path) {
            if (node.equals("")) {
                root = root.elements().next();
            } else {
                root = root.path(node);
            }
        }
        Iterator<JsonNode> iterator = root.elements();
        List<T> list = new ArrayList<T>();
        while (iterator.hasNext()) {
            list.add(read(iterator.next(), pojo));
        }
        return list;
    }

    /**
     * 解析 json
     *
     * @param root json对象
     * @param pojo 实体类
     * @param path 路径
     * @param <T>  类型参数
     * @return 反馈
     */
    public static <T> List<T> readElements(JsonNode root, Class<T> pojo, String... path) {
        // Same walk and per-child binding as readArra.
        for (String node : path) {
            if (node.equals("")) {
                root = root.elements().next();
            } else {
                root = root.path(node);
            }
        }
        Iterator<JsonNode> iterator = root.elements();
        List<T> list = new ArrayList<T>();
        while (iterator.hasNext()) {
            list.add(read(iterator.next(), pojo));
        }
        return list;
    }

    /**
     * 对象序列化
     *
     * @param obj 对象
     * @return json
     */
    public static String write(Object obj) {
        // Returns null when serialization throws.
        try {
            return sObjectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            System.err.println("write json failed : " + e);
        }

        return null;
    }

    /**
     * 得到集合类型
     *
     * @param collectionClass 集合
     * @param elementClasses  elements
     * @return 集合
     */
    public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        TypeFactory typeFactory = TypeFactory.defaultInstance();
        // elementClasses are the type parameters in order, e.g. (List, User) gives List<User>.
        return typeFactory.constructParametricType(collectionClass, elementClasses);
    }

}
