package me.belnovo.zhibo.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.Field;

import me.belnovo.zhibo.utils.reflect.EmptyFieldTypeVisitor;
import me.belnovo.zhibo.utils.reflect.FieldWalker;

public class PrefsStore {
    static PrefsStore instance = new PrefsStore(DeviceUtils.getAppContext().getSharedPreferences("default", 0));
    private SharedPreferences prefs;

    public PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    public long getLong(String str, long j) {
        return this.prefs.getLong(str, j);
    }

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
                        field.set(obj, Integer.valueOf(PrefsStore.this.prefs.getInt(prefix + field.getName(), 0)));
                    }

                    @Override
                    public void visitString(Field innerField) throws IllegalAccessException {
                        field.set(obj, PrefsStore.this.prefs.getString(prefix + field.getName(), null));
                    }

                    @Override
                    public void visitDouble(Field innerField) throws IllegalAccessException {
                        innerField.setDouble(obj, (double) PrefsStore.this.prefs.getFloat(prefix + innerField.getName(), 0.0f));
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
        FieldWalker.visitFields(t, visitor);
        return t;
    }

    public void putFloat(String str, float f) {
        Editor edit = this.prefs.edit();
        edit.putFloat(str, f);
        edit.commit();
    }

    public void putInt(String str, int i) {
        Editor edit = this.prefs.edit();
        edit.putInt(str, i);
        edit.commit();
    }

    public void putBoolean(String str, boolean z) {
        Editor edit = this.prefs.edit();
        edit.putBoolean(str, z);
        edit.commit();
    }

    public boolean remove(String str) {
        Editor edit = this.prefs.edit();
        edit.remove(str);
        return edit.commit();
    }

    public boolean getBoolean(String str, Boolean bool) {
        return this.prefs.getBoolean(str, bool.booleanValue());
    }

    public boolean putStringCommit(String str, String str2) {
        Editor edit = this.prefs.edit();
        edit.putString(str, str2);
        return edit.commit();
    }

    public String getString(String str, String str2) {
        return this.prefs.getString(str, str2);
    }

    public void saveObject(Object obj) {
        saveObjectWithPrefix(obj.getClass().getName(), obj);
    }

    public void putLong(String str, long j) {
        Editor edit = this.prefs.edit();
        edit.putLong(str, j);
        edit.commit();
    }

    public void saveObjectWithPrefix(final String prefix, Object obj) {
        final FieldWalker.FieldValueVisitor visitor = new FieldWalker.FieldValueVisitor() {
            @Override
            public void visit(final Field field, Object obj) {
                final String name = field.getName();
                Object value = null;
                try {
                    value = field.get(obj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (value != null) {
                    final Object fieldValue = value;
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

    public void putString(String str, String str2) {
        Editor edit = this.prefs.edit();
        edit.putString(str, str2);
        edit.commit();
    }
}
