/*
 * Declares one callback per field type for FieldWalker.dispatchField, which picks the method from
 * the field's declared type. The boxed and primitive forms of a type share one method, and String
 * has its own.
 */
package me.belnovo.zhibo.utils.reflect;

import java.lang.reflect.Field;

/**
 * 对于field不同类型进行访问，接口定义
 */
public interface FieldTypeVisitor {

    /**
     * Called for both int and Integer fields, so an implementation that reads the value must allow
     * for a null Integer.
     */
    void visitInt(Field field) throws IllegalAccessException;

    void visitString(Field field) throws IllegalAccessException;

    void visitDouble(Field field) throws IllegalAccessException;

    void visitFloat(Field field) throws IllegalAccessException;

    void visitLong(Field field) throws IllegalAccessException;

    void visitBoolean(Field field) throws IllegalAccessException;

    void visitChar(Field field) throws IllegalAccessException;

    /**
     * Receives every type the other methods do not cover, including arrays and user classes.
     */
    void visitOther(Field field) throws IllegalAccessException;
}
