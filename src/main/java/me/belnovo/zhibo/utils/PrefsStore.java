/*
 * Wraps one SharedPreferences file with typed getters and putters that commit each write
 * synchronously, and adds reflective loading and saving of whole objects. loadObjectWithPrefix and
 * saveObjectWithPrefix both walk an object's fields with FieldWalker and dispatch on each field's
 * type. They read or write the key formed by joining the prefix and the field name. The variants
 * without a prefix use the runtime class name, so an object must be loaded as the same class it
 * was saved as to find its keys. A shared instance over the file named "default" is created when
 * the class loads.
 */
package me.belnovo.zhibo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.Field;

import me.belnovo.zhibo.utils.reflect.EmptyFieldTypeVisitor;
import me.belnovo.zhibo.utils.reflect.FieldWalker;

public class PrefsStore {
    /**
     * This is built during class initialization, so DeviceUtils must already have an app context
     * when PrefsStore is first touched; MODE_PRIVATE limits the file to this app.
     */
    static PrefsStore instance = new PrefsStore(DeviceUtils.getAppContext().getSharedPreferences("default", Context.MODE_PRIVATE));
    private SharedPreferences prefs;

    public PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    /**
     * Keys have no separator: field count of class com.example.Foo is read from the key
     * com.example.Foocount.
     */
    public <T> T loadObject(T t) {
        return loadObjectWithPrefix(t.getClass().getName(), t);
    }

    public <T> T loadObjectWithPrefix(final String prefix, T t) {
        final FieldWalker.FieldValueVisitor visitor = new FieldWalker.FieldValueVisitor() {
            @Override
            public void visit(final Field field, final Object obj) {
                FieldWalker.dispatchField(field, new EmptyFieldTypeVisitor() {
                    @Override
                    public void visitInt(Field innerField) throws IllegalAccessException {
                        // Missing keys yield the defaults, which overwrite whatever the field
                        // held: 0 for numbers, false for booleans and null for strings.
                        field.set(obj, Integer.valueOf(PrefsStore.this.prefs.getInt(prefix + field.getName(), 0)));
                    }

                    @Override
                    public void visitString(Field innerField) throws IllegalAccessException {
                        field.set(obj, PrefsStore.this.prefs.getString(prefix + field.getName(), null));
                    }

                    @Override
                    public void visitDouble(Field innerField) throws IllegalAccessException {
                        // The save side stores doubles as floats, so the round trip keeps only
                        // float precision; for example, 0.1 reads back as 0.10000000149011612.
                        innerField.setDouble(obj, PrefsStore.this.prefs.getFloat(prefix + innerField.getName(), 0.0f));
                    }

                    @Override
                    public void visitFloat(Field innerField) throws IllegalAccessException {
                        innerField.setFloat(obj, PrefsStore.this.prefs.getFloat(prefix + innerField.getName(), 0.0f));
                    }

                    @Override
                    public void visitLong(Field innerField) throws IllegalAccessException {
                        innerField.setLong(obj, PrefsStore.this.prefs.getLong(prefix + innerField.getName(), 0));
                    }

                    @Override
                    public void visitBoolean(Field innerField) throws IllegalAccessException {
                        innerField.setBoolean(obj, PrefsStore.this.prefs.getBoolean(prefix + innerField.getName(), false));
                    }
                });
            }
        };
        // Fields are filled in place, and the same instance is returned.
        FieldWalker.visitFields(t, visitor);
        return t;
    }

    public void putFloat(String key, float value) {
        Editor edit = this.prefs.edit();
        edit.putFloat(key, value);
        // commit writes synchronously and its boolean result is dropped here; remove and
        // putStringCommit return it instead.
        edit.commit();
    }

    public void putInt(String key, int value) {
        Editor edit = this.prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public void putBoolean(String key, boolean value) {
        Editor edit = this.prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public boolean remove(String key) {
        Editor edit = this.prefs.edit();
        edit.remove(key);
        return edit.commit();
    }

    /**
     * The Boolean default is unboxed, so passing null throws NullPointerException.
     */
    public boolean getBoolean(String key, Boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public boolean putStringCommit(String key, String value) {
        Editor edit = this.prefs.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public void saveObject(Object obj) {
        saveObjectWithPrefix(obj.getClass().getName(), obj);
    }

    public void putLong(String key, long value) {
        Editor edit = this.prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public void saveObjectWithPrefix(final String prefix, Object obj) {
        final FieldWalker.FieldValueVisitor visitor = new FieldWalker.FieldValueVisitor() {
            @Override
            public void visit(final Field field, Object obj) {
                final String name = field.getName();
                Object value = null;
                try {
                    // If reading fails, the stack trace is printed and the field is treated as
                    // null.
                    value = field.get(obj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Null fields are skipped, so a key saved earlier keeps its old value instead of
                // being cleared.
                if (value != null) {
                    final Object fieldValue = value;
                    // Each matched field goes through its own put call and commit, so saving
                    // several fields means several separate disk writes, not one atomic update.
                    FieldWalker.dispatchField(field, new EmptyFieldTypeVisitor() {
                        @Override
                        public void visitInt(Field field) throws IllegalAccessException {
                            PrefsStore.this.putInt(prefix + name, ((Integer) fieldValue).intValue());
                        }

                        @Override
                        public void visitString(Field field) throws IllegalAccessException {
                            PrefsStore.this.putString(prefix + name, (String) fieldValue);
                        }

                        @Override
                        public void visitDouble(Field field) throws IllegalAccessException {
                            // Any Number is narrowed to float, which matches the float read in
                            // loadObjectWithPrefix.
                            PrefsStore.this.putFloat(prefix + name, ((Number) fieldValue).floatValue());
                        }

                        @Override
                        public void visitFloat(Field field) throws IllegalAccessException {
                            PrefsStore.this.putFloat(prefix + name, ((Float) fieldValue).floatValue());
                        }

                        @Override
                        public void visitLong(Field field) throws IllegalAccessException {
                            PrefsStore.this.putLong(prefix + name, ((Long) fieldValue).longValue());
                        }

                        @Override
                        public void visitBoolean(Field field) throws IllegalAccessException {
                            PrefsStore.this.putBoolean(prefix + name, ((Boolean) fieldValue).booleanValue());
                        }
                    });
                }
            }
        };
        FieldWalker.visitFields(obj, visitor);
    }

    public void putString(String key, String value) {
        Editor edit = this.prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }
}
