/*
 * Base for table classes that run one INSERT and one SELECT against a table whose name and SQL
 * pieces a subclass puts in the protected fields. insert and select build the statement text and
 * let the subclass bind the parameters. The statement is always closed, even when binding or
 * execution throws.
 */
package com.melsaro.rum.repository.dbschema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class BasicTable {

	protected String NAME;
	protected String CURRENT_TABLE_NAME;
	protected String SQL_INSERT;
	protected String SQL_SELECT_WHERE;
	protected String SQL_SELECT_WHAT;

	public abstract void setSelectStatementParameters(Object data, PreparedStatement statement) throws SQLException;

	public abstract Object getBaseDataObjFromResultSet(ResultSet rs) throws SQLException;

	public abstract void setInsertStatementParameters(Object obj, PreparedStatement statement) throws SQLException;

	public void insert(Connection conn, Object obj) throws SQLException {
		// The text is glued with no spaces added, so SQL_INSERT must start with one; a null table
		// name turns into the word null.
		PreparedStatement statement = conn.prepareStatement("INSERT INTO " + CURRENT_TABLE_NAME + SQL_INSERT);
		try {
			setInsertStatementParameters(obj, statement);
			statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	public List select(Connection conn, Object data) throws SQLException {
		List result = new ArrayList();
		// SQL_SELECT_WHAT must end with a space and SQL_SELECT_WHERE must start with one, or the
		// words run together.
		PreparedStatement statement = conn.prepareStatement(SQL_SELECT_WHAT + "FROM " + CURRENT_TABLE_NAME + SQL_SELECT_WHERE);
		try {
			setSelectStatementParameters(data, statement);
			ResultSet rs = statement.executeQuery();
			// One object per row, in result-set order; no rows gives an empty list, not null.
			while(rs.next())	{
				result.add(getBaseDataObjFromResultSet(rs));
			}
		} finally {
			statement.close();
		}
		return result;
	}
}
