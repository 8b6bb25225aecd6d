/*
 * A comparison clause that writes a caller-supplied operator string plus a space, passing true as
 * the superclass flag.
 */
package com.j256.ormlite.stmt.b;

import java.sql.SQLException;

public class i extends a_2 {

	private final String c;

	public i(String columnName, com.j256.ormlite.field.g fieldType, Object value, String operator)
			throws SQLException {
		super(columnName, fieldType, value, true);
		this.c = operator;
	}

	@Override
	public void a(StringBuilder sb) {
		sb.append(c).append(' ');
	}
}
