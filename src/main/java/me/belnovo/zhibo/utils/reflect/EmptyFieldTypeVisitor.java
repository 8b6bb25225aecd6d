/*
 * Gives a do-nothing FieldTypeVisitor, so a subclass only overrides the visit methods for the
 * field types it cares about. Every method here has an empty body and throws nothing.
 */
package me.belnovo.zhibo.utils.reflect;

import java.lang.reflect.Field;

/**
 * 不做任何处理的visitor
 */
public class EmptyFieldTypeVisitor implements FieldTypeVisitor {

    @Override
    public void visitInt(Field field) throws IllegalAccessException {

    }

    @Override
    public void visitString(Field field) throws IllegalAccessException {

    }

    @Override
    public void visitDouble(Field field) throws IllegalAccessException {

    }

    @Override
    public void visitFloat(Field field) throws IllegalAccessException {

    }

    @Override
    public void visitLong(Field field) throws IllegalAccessException {

    }

    @Override
    public void visitBoolean(Field field) throws IllegalAccessException {

    }

    @Override
    public void visitChar(Field field) throws IllegalAccessException {

    }

    /**
     * FieldWalker.dispatchField sends every field type it does not map to a named method here, for
     * example short, byte, arrays and object types.
     */
    @Override
    public void visitOther(Field field) throws IllegalAccessException {

    }
}
