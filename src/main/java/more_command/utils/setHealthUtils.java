/*
 * Forces a LivingEntity's health to a requested value using VarHandles obtained through private
 * lookups. A static initializer resolves handles for SynchedEntityData's item map, each item's
 * value and dirty flags, and the container's dirty flag, trying listed field names first and then
 * scanning by type. forceSetHealth calls m_21153_ first. Only if m_21223_ then differs from the
 * target by more than 0.01 does it write the matching data item directly, and if that still
 * misses, it writes the entity's cached float, double and int instance fields. Two
 * ConcurrentHashMaps keyed "className#fieldName" share handles between the field walk, the item
 * search and the reader, and clearCache empties them and rebuilds the core handles.
 */
package more_command.utils;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.apache.commons.lang3.ObjectUtils;

public class setHealthUtils {

    // 使用VarHandle修改SynchedEntityData

    // 缓存VarHandle
    private static final Map<String, VarHandle> INSTANCE_VAR_HANDLE_CACHE = new ConcurrentHashMap<>();
    /**
     * Static fields live in their own map, so a static and an instance field that produce the same
     * key cannot overwrite each other.
     */
    private static final Map<String, VarHandle> STATIC_VAR_HANDLE_CACHE = new ConcurrentHashMap<>();
    
    // 核心VarHandle
    private static VarHandle SYNCED_DATA_ITEMS_HANDLE = null;
    private static VarHandle DATA_ITEM_VALUE_HANDLE = null;
    private static VarHandle DATA_ITEM_DIRTY_HANDLE = null;
    private static VarHandle SYNCED_DATA_DIRTY_HANDLE = null;
    
    // 静态字段缓存
    private static EntityDataAccessor<Float> HEALTH_DATA_ACCESSOR = null;
    /**
     * Guards the one-time field walk. It is set only after the walk returns normally, and
     * clearCache resets it.
     */
    private static boolean FIELD_CACHE_INITIALIZED = false;

    static {
        // Runs once at class load. initVarHandles catches and prints its own failures, so a
        // missing field leaves the handles null instead of failing class initialization.
        initVarHandles();
    }

    /**
     * 初始化核心VarHandle
     */
    private static void initVarHandles() {
        try {
            // A private lookup in SynchedEntityData lets findVarHandle reach its private fields.
            // Both name loops below reuse this one lookup.
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(SynchedEntityData.class, MethodHandles.lookup());

            // 获取SynchedEntityData.itemsById字段
            String[] possibleInstanceFieldNames = {
                    "itemsById", "f_135338_", "entries", "dataItems", "f_135345", "f_240908_", "m_38927"
            };

            for (String fieldName : possibleInstanceFieldNames) {
                try {
                    // findVarHandle only matches a field whose declared type is exactly Map. The
                    // first name that resolves wins, and break stops the search there.
                    SYNCED_DATA_ITEMS_HANDLE = lookup.findVarHandle(SynchedEntityData.class, fieldName,
                            Map.class);
                    break;
                } catch (NoSuchFieldException | IllegalAccessException ignored) {
                }
            }

            // The fallback accepts any Map subtype. A field declared as a concrete map class fails
            // the exact-type loop above but is picked up here.
            if (SYNCED_DATA_ITEMS_HANDLE == null) {
                // 如果找不到字段，尝试动态查找
                SYNCED_DATA_ITEMS_HANDLE = findInstanceMapFieldVarHandle(SynchedEntityData.class);
            }

            // 获取SynchedEntityData.DataItem相关字段
            Class<?> dataItemClass = findDataItemClass();
            // If no item class is found, the value and dirty handles stay null.
            // forceSetEntityDataVarHandle can then still locate the matching item but writes
            // nothing to it.
            if (dataItemClass != null) {
                MethodHandles.Lookup dataItemLookup = MethodHandles.privateLookupIn(dataItemClass, MethodHandles.lookup());

                try {
                    // Declared type Object matches a field declared as Object, or a generic field
                    // whose type erases to Object.
                    DATA_ITEM_VALUE_HANDLE = dataItemLookup.findVarHandle(dataItemClass, "value", Object.class);
                } catch (Exception ignored) {
                }

                try {
                    DATA_ITEM_DIRTY_HANDLE = dataItemLookup.findVarHandle(dataItemClass, "dirty", boolean.class);
                } catch (Exception ignored) {
                }
            }

            // 获取SynchedEntityData的dirty字段
            String[] possibleBooleanFieldNames = {
                    "dirty", "f_135339_", "isDirty", "f_77753_", "f_135392", "m_77764", "m_135352_", "m_135406_"
            };

            for (String fieldName : possibleBooleanFieldNames) {
                try {
                    SYNCED_DATA_DIRTY_HANDLE = lookup.findVarHandle(SynchedEntityData.class, fieldName, boolean.class);
                    break;
                } catch (NoSuchFieldException | IllegalAccessException ignored) {
                }
            }

            // The fallback takes whichever non-static boolean field getDeclaredFields lists first,
            // and that order is not specified.
            if (SYNCED_DATA_DIRTY_HANDLE == null) {
                // 尝试查找字段名
                SYNCED_DATA_DIRTY_HANDLE = findInstanceBooleanFieldVarHandle(SynchedEntityData.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找实例字段
     */
    private static VarHandle findInstanceMapFieldVarHandle(Class<?> clazz) {
        try {
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(clazz, MethodHandles.lookup());

            // The handle uses the field's declared type, so its varType may be a Map subtype. The
            // caller casts the fetched value to Map.
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                    try {
                        return lookup.findVarHandle(clazz, field.getName(), field.getType());
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 查找dirty字段
     */
    private static VarHandle findInstanceBooleanFieldVarHandle(Class<?> clazz) {
        try {
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(clazz, MethodHandles.lookup());

            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getType() == boolean.class) {
                    try {
                        return lookup.findVarHandle(clazz, field.getName(), boolean.class);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 查找DataItem类
     */
    private static Class<?> findDataItemClass() {
        String[] possibleClassNames = {
                "net.minecraft.network.syncher.SynchedEntityData$DataItem",
                "net.minecraft.network.syncher.SynchedEntityData$a",
                "net.minecraft.network.syncher.SynchedEntityData$Entry"
        };

        // Candidate names are tried in order, and the first class that loads is returned.
        for (String className : possibleClassNames) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ignored) {
            }
        }

        // 尝试查找内部类
        Class<?>[] innerClasses = SynchedEntityData.class.getDeclaredClasses();
        // Picks the first nested class that declares a field named value, in whatever order
        // getDeclaredClasses reports them.
        for (Class<?> innerClass : innerClasses) {
            try {
                // 检查是否有value字段
                innerClass.getDeclaredField("value");
                return innerClass;
            } catch (NoSuchFieldException ignored) {
            }
        }

        return null;
    }

    /**
     * 获取或创建实例字段的VarHandle
     */
    private static VarHandle getOrCreateInstanceVarHandle(Class<?> clazz, String fieldName, Class<?> fieldType) {
        // The key ignores fieldType. For example
        // "net.minecraft.world.entity.LivingEntity#f_20961_" maps to one handle no matter which
        // type a later caller asks for.
        String cacheKey = clazz.getName() + "#" + fieldName;

        // ConcurrentHashMap.computeIfAbsent stores nothing when the function returns null, so a
        // failed lookup is attempted again on every later call with the same key.
        return INSTANCE_VAR_HANDLE_CACHE.computeIfAbsent(cacheKey, k -> {
            try {
                MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(clazz, MethodHandles.lookup());
                return lookup.findVarHandle(clazz, fieldName, fieldType);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /**
     * 获取或创建静态字段的VarHandle
     */
    private static VarHandle getOrCreateStaticVarHandle(Class<?> clazz, String fieldName, Class<?> fieldType) {
        String cacheKey = clazz.getName() + "#" + fieldName;

        return STATIC_VAR_HANDLE_CACHE.computeIfAbsent(cacheKey, k -> {
            try {
                MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(clazz, MethodHandles.lookup());
                return lookup.findStaticVarHandle(clazz, fieldName, fieldType);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /**
     * 初始化字段缓存
     */
    public static void initFieldCacheIfNeeded() {
        // Later calls return here, so setHealthFieldsVarHandle and getTrueHealthVarHandle do not
        // repeat the field walk.
        if (FIELD_CACHE_INITIALIZED) return;

        try {

            // 预加载LivingEntity相关字段
            cacheHealthRelatedFields();

            FIELD_CACHE_INITIALIZED = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取血量数据访问器
     */
    @SuppressWarnings("unchecked")
    private static EntityDataAccessor<Float> getHealthDataAccessorVarHandle() {
        // The resolved accessor is memoized. A null result is not, so both lookups run again on
        // each call until one succeeds.
        if (HEALTH_DATA_ACCESSOR != null) {
            return HEALTH_DATA_ACCESSOR;
        }

        try {
            VarHandle healthFieldHandle = getOrCreateStaticVarHandle(
                    LivingEntity.class,
                    "f_20961_", // DATA_HEALTH_ID
                    EntityDataAccessor.class
            );

            // A static handle is null when the field is missing or its declared type is not
            // exactly EntityDataAccessor. In that case the fallback scan runs.
            if (healthFieldHandle != null) {
                HEALTH_DATA_ACCESSOR = (EntityDataAccessor<Float>) healthFieldHandle.get();
                return HEALTH_DATA_ACCESSOR;
            }
        } catch (Exception ignored) {
        }

        // 后备方案：查找任何Float类型的EntityDataAccessor
        HEALTH_DATA_ACCESSOR = findHealthAccessorFallback();
        return HEALTH_DATA_ACCESSOR;
    }

    /**
     * 查找血量访问器
     */
    @SuppressWarnings("unchecked")
    private static EntityDataAccessor<Float> findHealthAccessorFallback() {
        try {
            // Only static EntityDataAccessor fields declared directly on LivingEntity are
            // examined. The first whose m_135016_ result is identical to
            // EntityDataSerializers.f_135029_ is returned.
            for (Field field : LivingEntity.class.getDeclaredFields()) {
                if (field.getType() == EntityDataAccessor.class) {
                    try {
                        if (Modifier.isStatic(field.getModifiers())) {
                            VarHandle fieldHandle = getOrCreateStaticVarHandle(
                                    LivingEntity.class,
                                    field.getName(),
                                    EntityDataAccessor.class
                            );

                            if (fieldHandle != null) {
                                EntityDataAccessor<?> accessor = (EntityDataAccessor<?>) fieldHandle.get();
                                // A null accessor throws here, and the inner catch skips that
                                // field and moves on to the next.
                                if (accessor.m_135016_() == EntityDataSerializers.f_135029_) {
                                    return (EntityDataAccessor<Float>) accessor;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 强制设置实体数据（使用VarHandle方案实现）
     */
    public static <T> void forceSetEntityDataVarHandle(SynchedEntityData entityData,
                                                EntityDataAccessor<T> entityDataAccessor,
                                                T value) {
        // With no accessor or no item-map handle there is nothing to search, so the call does
        // nothing.
        if (entityDataAccessor == null || SYNCED_DATA_ITEMS_HANDLE == null) {
            return;
        }

        try {
            // 获取itemsById映射
            @SuppressWarnings("unchecked")
            Map<Integer, ?> itemsById = (Map<Integer, ?>) SYNCED_DATA_ITEMS_HANDLE.get(entityData);

            if (itemsById != null) {
                // 需要找到DataItem对象并修改值
                for (Object dataItem : itemsById.values()) {
                    // 检查这是否是我们要找的dataItem
                    Class<?> dataItemClass = dataItem.getClass();

                    // 尝试获取DataItem的accessor字段
                    VarHandle accessorHandle = getOrCreateInstanceVarHandle(
                            dataItemClass, "f_135390_", EntityDataAccessor.class);

                    // Names are tried per item class. Since failed lookups are not cached, an item
                    // class lacking these fields repeats the lookups for each item.
                    if (accessorHandle == null) {
                        // 尝试其他可能的字段名
                        String[] possibleAccessorNames = {"f_135341_", "id", "a", "param"};
                        for (String fieldName : possibleAccessorNames) {
                            accessorHandle = getOrCreateInstanceVarHandle(
                                    dataItemClass, fieldName, EntityDataAccessor.class);
                            if (accessorHandle != null) break;
                        }
                    }

                    // Items whose class exposes none of the candidate accessor fields are skipped,
                    // not treated as errors.
                    if (accessorHandle == null) continue;

                    // 获取accessor
                    EntityDataAccessor<?> accessor = (EntityDataAccessor<?>) accessorHandle.get(dataItem);

                    // 检查accessor是否匹配（通过id比较）
                    if (accessor != null && accessor.m_135015_() == entityDataAccessor.m_135015_()) {
                        // 获取值字段
                        if (DATA_ITEM_VALUE_HANDLE != null) {
                            Object currentValue = DATA_ITEM_VALUE_HANDLE.get(dataItem);

                            // 只有值改变时才修改
                            if (ObjectUtils.notEqual(value, currentValue)) {
                                // 设置新值
                                DATA_ITEM_VALUE_HANDLE.set(dataItem, value);

                                // 设置dirty标志（触发网络同步）
                                if (DATA_ITEM_DIRTY_HANDLE != null) {
                                    // The item flag and the container flag are set independently,
                                    // so a missing handle for one still lets the other be set.
                                    DATA_ITEM_DIRTY_HANDLE.set(dataItem, true);
                                }

                                // 设置SynchedEntityData的dirty标志
                                if (SYNCED_DATA_DIRTY_HANDLE != null) {
                                    SYNCED_DATA_DIRTY_HANDLE.set(entityData, true);
                                }

                                break;
                            }
                        }
                        // Once the matching item is reached, the method ends whether or not the
                        // value changed. Items with the same id that come later are not touched.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存血量相关字段
     */
    private static void cacheHealthRelatedFields() {
        // Walks from LivingEntity up through each superclass and stops before Object.
        Class<?> clazz = LivingEntity.class;

        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                // 检查字段是否与血量相关
                String fieldName = field.getName();
                // The type test uses the lowercased simple name. A float field matches through
                // "float", and an Integer field matches through "int", whatever their names are.
                String typeName = field.getType().getSimpleName().toLowerCase();

                boolean isStatic = Modifier.isStatic(field.getModifiers());

                // 只缓存可能与血量相关的字段
                if (fieldName.toLowerCase().contains("health") ||
                        fieldName.toLowerCase().contains("hp") ||
                        fieldName.toLowerCase().contains("life") ||
                        typeName.contains("float") ||
                        typeName.contains("double") ||
                        typeName.contains("int")) {

                    try {
                        // Static handles go to the static map, which setHealthFieldsVarHandle
                        // never reads. Only instance handles can be written to the entity.
                        if (isStatic) {
                            getOrCreateStaticVarHandle(clazz, fieldName, field.getType());
                        } else {
                            getOrCreateInstanceVarHandle(clazz, fieldName, field.getType());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            clazz = clazz.getSuperclass();
        }
    }

    /**
     * 深度设置所有可能影响血量的字段（VarHandle版本）
     */
    public static void setHealthFieldsVarHandle(LivingEntity entity, float value) {
        if (entity == null) return;

        // The instance cache must be filled first, or the loop below has no entity fields to
        // visit.
        initFieldCacheIfNeeded();

        // 使用缓存遍历所有相关字段
        for (Map.Entry<String, VarHandle> entry : INSTANCE_VAR_HANDLE_CACHE.entrySet()) {
            // Only handles on fields of the entity's own class chain (LivingEntity and its
            // superclasses) are touched. DataItem handles in the same cache are skipped.
            if (entry.getValue().coordinateTypes().get(0).isInstance(entity)) {
                try {
                    VarHandle varHandle = entry.getValue();
                    // Fields of any other type, such as boolean or reference fields caught by the
                    // name filter, are left unchanged.
                    Class<?> fieldType = varHandle.varType();

                    // 检查字段类型并设置值
                    if (fieldType == float.class) {
                        varHandle.set(entity, value);
                    } else if (fieldType == double.class) {
                        varHandle.set(entity, (double) value);
                    } else if (fieldType == int.class) {
                        // The cast truncates toward zero, so a target of 19.7 is stored as 19 in
                        // int fields.
                        varHandle.set(entity, (int) value);
                    }

                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 高级setHealth方法（VarHandle版本）
     */
    public static void forceSetHealth(LivingEntity entity, float value) {
        if (entity == null) return;

        // 1. 读取旧血量
        entity.m_21223_();

        // 2. 使用标准方法设置（触发大部分副作用）
        entity.m_21153_(value);

        // The result of the standard setter is read back and compared with the target using a
        // tolerance of 0.01. For example, a target of 20 with a read-back of 0 triggers the direct
        // write below.
        float newHealth = entity.m_21223_();

        // 3. 如果设置失败，使用VarHandle强制设置
        if (Math.abs(newHealth - value) > 0.01f) {
            // 获取血量数据访问器
            EntityDataAccessor<Float> healthAccessor = getHealthDataAccessorVarHandle();

            // Both prerequisites are checked here, so a failed handle or accessor lookup falls
            // through to the recheck without writing anything.
            if (healthAccessor != null && SYNCED_DATA_ITEMS_HANDLE != null) {
                // 使用VarHandle设置实体数据
                forceSetEntityDataVarHandle(entity.m_20088_(), healthAccessor, value);
            }

            // 4. 再次检查
            newHealth = entity.m_21223_();
            // The field-writing step runs only when the synced-data write still leaves the
            // read-back more than 0.01 away from the target.
            if (Math.abs(newHealth - value) > 0.01f) {
                // 5. 深度方法：直接修改所有相关字段
                setHealthFieldsVarHandle(entity, value);
            }
        }

        entity.m_21223_();
    }

    /**
     * 安全地设置血量
     */
    public static void safeSetHealth(LivingEntity entity, float value) {
        if (entity == null) return;

        float maxHealth = entity.m_21233_();
        // The result of Mth.m_14036_ on value, 0 and maxHealth is what forceSetHealth receives,
        // not the raw value.
        float safeValue = Mth.m_14036_(value, 0, maxHealth);

        // 使用增强方法设置
        forceSetHealth(entity, safeValue);
    }

    /**
     * 获取血量的真实值（VarHandle版本）
     */
    public static float getTrueHealthVarHandle(LivingEntity entity) {
        // A null entity yields 0 instead of throwing.
        if (entity == null) return 0;

        // 获取标准健康值
        float health = entity.m_21223_();

        // 使用VarHandle获取实际存储的值（可能与显示值有偏差）
        initFieldCacheIfNeeded();

        // 注意：Minecraft的health字段是通过SynchedEntityData同步的
        // 但我们可以查找其他可能的血量存储字段

        // 缓存搜索关键字段
        for (Map.Entry<String, VarHandle> entry : INSTANCE_VAR_HANDLE_CACHE.entrySet()) {
            String key = entry.getKey();
            // Keys begin with the declaring class name, so only fields cached under a name that
            // starts with the entity's runtime class name are considered.
            if (key.startsWith(entity.getClass().getName())) {
                try {
                    VarHandle varHandle = entry.getValue();
                    Class<?> fieldType = varHandle.varType();

                    // 只检查float类型
                    if (fieldType == float.class) {
                        float fieldValue = (float) varHandle.get(entity);
                        // 检查是否可能是血量字段
                        if (fieldValue >= 0 && fieldValue <= entity.m_21233_() * 2) {
                            // 这可能是血量的另一种表示
                            // 但要谨慎，因为可能是其他数据
                            return fieldValue;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // If no cached float qualifies, the value m_21223_ returned above is used.
        return health;
    }

    /**
     * 清理缓存
     */
    public static void clearCache() {
        // The field caches are rebuilt lazily by the next initFieldCacheIfNeeded. The core handles
        // are rebuilt immediately below.
        INSTANCE_VAR_HANDLE_CACHE.clear();
        STATIC_VAR_HANDLE_CACHE.clear();
        HEALTH_DATA_ACCESSOR = null;
        FIELD_CACHE_INITIALIZED = false;
        // The core handles are nulled first because initVarHandles only assigns on success. A
        // failed rebuild then leaves null, not the previous handle.
        SYNCED_DATA_ITEMS_HANDLE = null;
        DATA_ITEM_VALUE_HANDLE = null;
        DATA_ITEM_DIRTY_HANDLE = null;
        SYNCED_DATA_DIRTY_HANDLE = null;

        // 重新初始化
        initVarHandles();
    }
}
