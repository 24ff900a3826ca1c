/*
 * Builds reflective lookup tables over enum classes, so a constant can be found by its optional
 * key or value field and read back as key, value, name or description. A caller first invokes
 * esp(Class). On the first call for a class, it walks the class's declared fields of its own type
 * and registers one support object per constant in three static maps. The instance lookups then
 * scan that class's support set, match with equals, and fall back to a constant named UNKNOWN when
 * nothing matches. The WithCheck variants turn a null argument or an empty result into a
 * ServiceException, while getByKey and getByValue return null instead.
 */
package com.obbelia.constant;

import com.obbelia.exception.ServiceException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 枚举辅助类--如果枚举中有key字段，则key必须唯一；
 */
public class EnumSupport {
    /**
     * value属性名称
     */
    private final static String VALUE_NAME = "value";
    /**
     * key属性名称
     */
    private final static String KEY_NAME = "key";
    /**
     * 名称属性名称
     */
    private final static String NAME_COL_NAME = "name";
    /**
     * 描述属性名称
     */
    private final static String DES_NAME = "des";

    /**
     * Fallback constant name for getEspByKey and getEspByValue; an enum without a constant of this
     * name makes unmatched lookups return null.
     */
    private final static String UNKNOWN_ENUM_NAME = "UNKNOWN";


    /**
     * Class whose entry in classSupportMap every instance lookup reads.
     */
    private Class enumClass;//枚举类
    /**
     * Per enum class, the constants registered by esp(Enum); the lookups shown here fill it but do
     * not read it.
     */
    public static HashMap<Class<?>, Set<Enum>> classInstanceMap = new HashMap<>();//枚举类-枚举实例
    /**
     * Per enum class, one support object per constant; this is the set the lookups scan. A
     * non-null entry makes esp(Class) skip reflection. equals is not overridden, so the HashSet
     * holds supports by identity and its scan order is unspecified.
     */
    public static ConcurrentHashMap<Class<?>, Set<EnumSupport>> classSupportMap = new ConcurrentHashMap<>();//枚举类--枚举支持类
    /**
     * Maps each constant to its support object; esp(Enum) writes it and no method shown reads it.
     */
    public static HashMap<Enum, EnumSupport> instanceSupportMap = new HashMap<>();//枚举实例--枚举支持类

    private Field keyField;
    private Field valueField;
    private Field nameField;
    private Field desField;

    /**
     * Read once from the constant at registration; each stays null when the enum declares no field
     * of that name.
     */
    private Object key;//值
    private Object value;
    private Object name;
    private Object desc;

    /**
     * Constant this support describes; null on handles returned by esp(Class), which carry only
     * the class.
     */
    private Enum enm;


    /**
     * Prints whether key "desc" on SortKeywordEnum resolves to DESC, then whether it resolves to
     * ASC.
     */
    public static void main(String[] args) {
        System.out.println(EnumSupport.esp(SortKeywordEnum.class).getByKey("desc").equals(SortKeywordEnum.DESC));
        System.out.println(EnumSupport.esp(SortKeywordEnum.class).getByKey("desc").equals(SortKeywordEnum.ASC));

    }

    /**
     * A bare handle finds nothing until esp(Class) has registered this class, so its lookups
     * return null or throw.
     */
    public EnumSupport(Class enumClass) {
        this.enumClass = enumClass;
    }

    /**
     * 根据value获取key
     *
     * @param value value值
     */
    public String getKeyByValue(Object value) {
        // Throws for a null value, or when neither a match nor UNKNOWN exists; a matched constant
        // without a key field yields null.
        EnumSupport byValue = getEnumSupportByValueWithCheck(value);
        Object key = byValue.getKey();
        if (key == null) {
            return null;
        }
        // The key must already be a String; an Integer key throws here rather than being
        // converted.
        if (!(key instanceof String)) {
            throw new ServiceException("枚举value字段不为String！-{}-{}", enumClass, value);
        }
        return (String) key;
    }

    /**
     * 根据value获取key
     *
     * @param value value值
     */
    public Integer getIntegerKeyByValue(Object value) {
        EnumSupport byValue = getEnumSupportByValueWithCheck(value);
        Object key = byValue.getKey();
        if (key == null) {
            return null;
        }
        // Checked with instanceof, so a Long or Short key throws even when it is numerically
        // equal.
        if (!(key instanceof Integer)) {
            throw new ServiceException("枚举value字段不为Integer！-{}-{}", enumClass, value);
        }
        return (Integer) key;
    }

    /**
     * 根据value获取value字段值
     *
     * @param value value值
     */
    public Object getObjectValueByValue(Object value) {
        return getEnumSupportByValueWithCheck(value).getValue();
    }

    /**
     * 根据value获取枚举支持类，为空时抛异常
     *
     * @param value value值
     */
    private EnumSupport getEnumSupportByValueWithCheck(Object value) {
        if (value == null) {
            throw new ServiceException("value不能为空！");
        }
        EnumSupport byValue = getEspByValue(value);
        if (byValue == null) {
            throw new ServiceException("获取枚举support类为空！-{}-{}", enumClass, value);
        }
        return byValue;
    }

    /**
     * 根据key获取value
     *
     * @param key key值
     */
    public String getValueByKey(Object key) {
        // Same checks as the value-side methods, mirrored: the key selects the constant and its
        // value field is returned.
        EnumSupport byKey = getEnumSupportByKeyWithCheck(key);
        Object value = byKey.getValue();
        if (value == null) {
            return null;
        }
        if (!(value instanceof String)) {
            throw new ServiceException("枚举value字段不为String！-{}-{}", enumClass, key);
        }
        return (String) value;
    }

    /**
     * 根据key获取value
     *
     * @param key key值
     */
    public Integer getIntegerValueByKey(Object key) {
        EnumSupport byKey = getEnumSupportByKeyWithCheck(key);
        Object value = byKey.getValue();
        if (value == null) {
            return null;
        }
        if (!(value instanceof Integer)) {
            throw new ServiceException("枚举value字段不为Integer！-{}-{}", enumClass, key);
        }
        return (Integer) value;
    }

    /**
     * 根据key获取value
     *
     * @param key key值
     */
    public Object getObjectValueByKey(Object key) {
        // Returns the raw value field with no type check; null when the constant has no value
        // field.
        return getEnumSupportByKeyWithCheck(key).getValue();
    }

    /**
     * 根据key获取枚举支持类，为空时抛异常
     *
     * @param key key值
     */
    private EnumSupport getEnumSupportByKeyWithCheck(Object key) {
        if (key == null) {
            throw new ServiceException("key不能为空！");
        }
        EnumSupport byKey = getEspByKey(key);
        if (byKey == null) {
            throw new ServiceException("获取枚举support类为空！-{}-{}", enumClass, key);
        }
        return byKey;
    }

    /**
     * 根据key获取枚举
     *
     * @param key key值，如果枚举中有key值必须key值必须唯一
     * @return 没找到key，则返回null
     */
    public Enum getByKey(Object key) {
        // Null only for a null key or a missed match on an enum without UNKNOWN; otherwise an
        // unmatched key returns UNKNOWN.
        if (key == null) {
            return null;
        }
        EnumSupport esp = getEspByKey(key);
        return esp == null ? null : esp.getEnm();
    }

    /**
     * 根据value获取枚举
     *
     * @param value value值
     * @return 没找到value，则返回null
     */
    public Enum getByValue(Object value) {
        if (value == null) {
            return null;
        }
        EnumSupport esp = getEspByValue(value);
        return esp == null ? null : esp.getEnm();
    }

    public EnumSupport getEspByKey(Object key) {
        if (key == null) {
            return null;
        }
        // Empty unless esp(Class) has run for this class.
        Set<EnumSupport> enumSupportSet = classSupportMap.get(enumClass);
        if (CollectionUtils.isEmpty(enumSupportSet)) {
            return null;
        }
        for (EnumSupport enumSupport : enumSupportSet) {
            // The argument's equals decides the match, so the types must agree: Integer 1 does not
            // match a Long 1L key. With duplicate keys, whichever support the HashSet yields first
            // wins.
            if (key.equals(enumSupport.getKey())) {
                return enumSupport;
            }
        }
        //默认返回unkonwn枚举-无key
        for (EnumSupport enumSupport : enumSupportSet) {
            // Reached only after no key matched. For example, key "x" on an enum with constants
            // A("a") and UNKNOWN returns UNKNOWN's support.
            if (UNKNOWN_ENUM_NAME.equals(enumSupport.getEnm().name())) {
                return enumSupport;
            }
        }
        return null;
    }

    public EnumSupport getEspByValue(Object value) {
        if (value == null) {
            return null;
        }
        Set<EnumSupport> enumSupportSet = classSupportMap.get(enumClass);
        if (CollectionUtils.isEmpty(enumSupportSet)) {
            return null;
        }
        for (EnumSupport enumSupport : enumSupportSet) {
            // Same equality rule as getEspByKey; a constant whose value field is null never
            // matches, because the argument is non-null here.
            if (value.equals(enumSupport.getValue())) {
                return enumSupport;
            }
        }
        //默认返回unkonwn枚举-无value
        for (EnumSupport enumSupport : enumSupportSet) {
            if (UNKNOWN_ENUM_NAME.equals(enumSupport.getEnm().name())) {
                return enumSupport;
            }
        }
        return null;
    }

    /**
     * Synchronized, so a second caller for the same class waits and then finds the populated entry
     * instead of scanning again. The returned handle is always new and carries only the class.
     */
    public static synchronized EnumSupport esp(Class enumClass) {
        if (enumClass == null) {
            return null;
        }
        EnumSupport enumSupport = new EnumSupport(enumClass);
        enumSupport.setEnumClass(enumClass);

        // An enum with no constants never gets an entry, so it is rescanned on every call.
        if (classSupportMap.get(enumClass) != null) {
            return enumSupport;
        }

        Field[] declaredFields = enumClass.getDeclaredFields();
        try {
            for (Field field : declaredFields) {
                // Selects fields typed as the enum itself, which covers its constants; for static
                // fields, get ignores its argument.
                if (field.getType().equals(enumClass)) {
                    Object enm = field.get(enumClass);
                    esp((Enum) enm);
                }
            }
            return enumSupport;
        } catch (Exception e) {
            // A reflection failure stops the scan; constants registered before it stay in the
            // maps.
            throw new ServiceException(e, "初始化枚举类失败！-{}", enumClass);
        }
    }

    /**
     * Reads each optional field by its fixed name, then adds the constant to all three maps.
     */
    private static EnumSupport esp(Enum enm) {
        Class enumClass = enm.getDeclaringClass();
        EnumSupport enumSupport = new EnumSupport(enumClass);
        enumSupport.setEnumClass(enumClass);
        enumSupport.setEnm(enm);
        try {
            //key字段，可以没有
            try {
                // Finds only fields declared on the enum class itself; a missing field throws, and
                // the empty catch leaves key null.
                Field keyField = enumClass.getDeclaredField(KEY_NAME);
                enumSupport.setKeyField(keyField);
                // Lets private fields be read.
                keyField.setAccessible(true);
                enumSupport.setKey(keyField.get(enm));
            } catch (Exception e) {
            }
            //value字段
            try {
                Field valueField = enumClass.getDeclaredField(VALUE_NAME);
                enumSupport.setValueField(valueField);
                valueField.setAccessible(true);
                enumSupport.setValue(valueField.get(enm));
            } catch (Exception e) {
            }
            try {
                Field nameField = enumClass.getDeclaredField(NAME_COL_NAME);
                enumSupport.setNameField(nameField);
                nameField.setAccessible(true);
                enumSupport.setName(nameField.get(enm));
            } catch (Exception e) {
            }
            try {
                Field desField = enumClass.getDeclaredField(DES_NAME);
                enumSupport.setDesField(desField);
                desField.setAccessible(true);
                enumSupport.setDesc(desField.get(enm));
            } catch (Exception e) {
            }

            // Read-then-put grows each class's set one constant at a time as esp(Class) walks the
            // fields.
            Set<Enum> instanceSet = classInstanceMap.get(enumClass);
            if (instanceSet == null) {
                instanceSet = new HashSet<>();
            }
            instanceSet.add(enm);
            classInstanceMap.put(enumClass, instanceSet);

            Set<EnumSupport> supportSet = classSupportMap.get(enumClass);
            if (supportSet == null) {
                supportSet = new HashSet<>();
            }
            supportSet.add(enumSupport);
            classSupportMap.put(enumClass, supportSet);

            instanceSupportMap.put(enm, enumSupport);

            return enumSupport;
        } catch (Exception e) {
            throw new ServiceException(e, "初始化枚举类失败！-{}", enm);
        }
    }

    public Class getEnumClass() {
        return enumClass;
    }

    public void setEnumClass(Class enumClass) {
        this.enumClass = enumClass;
    }

    public Field getKeyField() {
        return keyField;
    }

    public void setKeyField(Field keyField) {
        this.keyField = keyField;
    }

    public Field getValueField() {
        return valueField;
    }

    public void setValueField(Field valueField) {
        this.valueField = valueField;
    }

    public Field getNameField() {
        return nameField;
    }

    public void setNameField(Field nameField) {
        this.nameField = nameField;
    }

    public Field getDesField() {
        return desField;
    }

    public void setDesField(Field desField) {
        this.desField = desField;
    }

    /**
     * The cached key and value are what getEspByKey and getEspByValue compare against.
     */
    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getDesc() {
        return desc;
    }

    public void setDesc(Object desc) {
        this.desc = desc;
    }

    public Enum getEnm() {
        return enm;
    }

    public void setEnm(Enum enm) {
        this.enm = enm;
    }
}
