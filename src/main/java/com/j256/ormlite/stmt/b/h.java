/*
 * A comparison clause that writes "= " as its operator and hands the superclass the shared static
 * c whenever the value is null.
 */
package com.j256.ormlite.stmt.b;

import java.sql.SQLException;

public class h extends a_2 {

	private static final com.j256.ormlite.stmt.a_2 c = new com.j256.ormlite.stmt.f_2();

	public h(String columnName, com.j256.ormlite.field.g fieldType, Object value) throws SQLException {
		super(columnName, fieldType, (value == null ? c : value), false);
	}

	@Override
	public void a(StringBuilder sb) {
		sb.append("= ");
	}
}
