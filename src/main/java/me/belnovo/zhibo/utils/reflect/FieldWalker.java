/*
 * Gives two reflection helpers. visitFields walks the fields an object's class declares and hands
 * each one, with the object, to a FieldValueVisitor. dispatchField routes one field to the
 * FieldTypeVisitor method that matches its declared type, so a FieldValueVisitor can call it from
 * visit.
 */
package me.belnovo.zhibo.utils.reflect;

import java.lang.reflect.Field;

public class FieldWalker {
    /**
     * 遍历field
     *
     * @param object 实例
     */
    public static void visitFields(Object object, FieldValueVisitor visitor) {
        // object must be non-null; getDeclaredFields gives only this class's own fields, private
        // and static included, and not inherited ones.
        Class<?> objectClass = object.getClass();
        Field[] fields = objectClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            //取消Java的权限控检查
            fields[i].setAccessible(true);
            // The object is passed along so the visitor can read or write this field's value on
            // that instance.
            visitor.visit(fields[i], object);
        }

    }

    /**
     * 对field的类型进行分发，分为：
     * string
     * int
     * float
     * double
     * boolean
     * long
     * char
     *
     * @param field   一个属性
     * @param visitor 对不同类型进行处理的visitor
     */
    public static void dispatchField(Field field, FieldTypeVisitor visitor) {
        Class<?> type = field.getType();
        try {
            // The types are compared exactly, so a field declared as Integer or int goes to
            // visitInt, while one declared as Number or short falls to visitOther.
            if (type.equals(String.class))
                visitor.visitString(field);
            else if (type.equals(Integer.class) | type.equals(int.class))
                visitor.visitInt(field);
            else if (type.equals(Double.class) | type.equals(double.class))
                visitor.visitDouble(field);
            else if (type.equals(Float.class) | type.equals(float.class))
                visitor.visitFloat(field);
            else if (type.equals(Boolean.class) | type.equals(boolean.class))
                visitor.visitBoolean(field);
            else if (type.equals(Character.class) | type.equals(char.class))
                visitor.visitChar(field);
            else if (type.equals(Long.class) | type.equals(long.class))
                visitor.visitLong(field);
            else
                visitor.visitOther(field);
        } catch (IllegalAccessException e) {
            // An IllegalAccessException from a visitor is printed and swallowed, so dispatchField
            // itself never throws it.
            e.printStackTrace();
        }
    }
    /**
     * 对一个属性值进行处理的visitor
     */
    public interface FieldValueVisitor {
        void visit(Field field, Object object);
    }
}
