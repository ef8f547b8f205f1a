package ca.cyrovio.bluejay.session;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Test;

/**
 * Runs CreateDB as a user would, against the MariaDB of this machine, and checks what it made.
 */
public class CreateDBTest {

	static final String SERVER = "jdbc:mysql://127.0.0.1:3306/";

	/** Drops PROXY and runs CreateDB with the user and password of this machine's database. */
	static void recreateDatabase() throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		Connection conn = DriverManager.getConnection(SERVER, "root", "");
		try {
			conn.createStatement().executeUpdate("DROP DATABASE IF EXISTS PROXY");
		} finally {
			conn.close();
		}
		CreateDB.main(new String[] { "root", "" });
	}

	@Test
	public void createsTheTablesAndCategories() throws Exception {
		recreateDatabase();
		Connection conn = DriverManager.getConnection(SERVER + "PROXY", "root", "");
		try {
			Statement s = conn.createStatement();
			Vector tables = new Vector();
			ResultSet rs = s.executeQuery("SHOW TABLES");
			while (rs.next()) {
				tables.add(rs.getString(1).toUpperCase());
			}
			String[] expected = { "BOOKMARKS", "CACHE", "ICATEGORIES", "INVESTIGATION", "MILESTONES",
					"PTABLE", "USER", "VISITS", "WAYPOINTS", "UPROFILE" };
			for (int i = 0; i < expected.length; i++) {
				assertEquals(expected[i], true, tables.contains(expected[i]));
			}
			rs = s.executeQuery("SELECT catID FROM ICATEGORIES WHERE catName='General'");
			rs.next();
			assertEquals(3, rs.getInt(1));
		} finally {
			conn.close();
		}
	}
}
