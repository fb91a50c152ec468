/*
 * Stores agent records in the AGENTS table of a Derby database through JDBC. insert and update
 * copy an Agent's fields into prepared statements, delete removes a row by ID, and selectAll reads
 * every row back into Agent objects keyed by ID. Each method opens and closes its own connection
 * from DerbyUtil with try-with-resources, so the calls share no state and need no order. SQL and
 * null-pointer errors are logged and swallowed, so no method reports a failure to its caller.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.entity.Agent;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AgentDAO 
{

  static Logger  logger = Logger.getLogger( AgentDAO.class );


  public static final String DELETE =
        "DELETE FROM AGENTS WHERE ID = ? ";

  /**
   * Deletes the row whose ID equals info.agentId. A null info raises a NullPointerException that
   * the catch only logs, and an ID with no row deletes nothing without any error.
   */
  public static void delete( Agent info ) {


    try (Connection conn = DerbyUtil.getConnection()) {

        try (PreparedStatement pstmt = conn.prepareStatement(DELETE )) {

          pstmt.setString(1, info.agentId );
          pstmt.executeUpdate();

          logger.info( " Delete Agent Info " + info.agentId );

        }

    } catch (NullPointerException | SQLException ex) {
        logger.error( ex, ex );
    }

    return;
}

	public static final String  UPDATE_ALL =
			"DELETE FROM AGENTS WHERE ID = ? ";




	/**
	 * Writes a new row. pos binds the parameters in the exact column order of INSERT, 20 values
	 * for 20 placeholders, so adding or moving a column means changing INSERT and this sequence
	 * together. Any SQL error, such as a rejected row, is only logged, and the caller cannot tell
	 * that nothing was stored.
	 */
	public static void insert( Agent agent ) {

		int pos = 1;

		try (Connection conn = DerbyUtil.getConnection()) {


				      try (PreparedStatement pstmt = conn.prepareStatement(INSERT)) {

				    	  	pstmt.setString(pos++, agent.agentType);
				    	  	pstmt.setString(pos++, agent.agentId);
				    	  	pstmt.setString(pos++, agent.agentIp);
				    	    pstmt.setString(pos++, agent.hostName );
				    	    pstmt.setString(pos++, agent.homeDir);
				    	    pstmt.setString(pos++, agent.agentVersion);

				    	    // The boolean is stored as the text from StringUtil.booleanToYN, and
				    	    // selectAll reads it back with StringUtil.isYN, so these two
				    	    // conversions have to stay matched.
				    	    pstmt.setString(pos++, StringUtil.booleanToYN(agent.isValidLicense));
				    	    pstmt.setString(pos++, agent.licenseKey);
				    	    pstmt.setString(pos++, agent.licenseMessage);

				    	    pstmt.setInt(pos++, agent.tcpInfoPort);
				    	    pstmt.setInt(pos++, agent.tcpTxPort);


				    	    // DOMAINS is written as a CLOB built on this connection from
				    	    // getDomainNames(). Clob.setString positions are 1-based, so 1 writes
				    	    // from the first character. selectAll reads the column back as a plain
				    	    // string and passes it to setDomains.
				    	    Clob clob = conn.createClob();
				    	    clob.setString(1, agent.getDomainNames());

				    	    pstmt.setClob(pos++, clob);



				    	    pstmt.setInt(pos++, agent.osCpuCount);

				    	    pstmt.setString(pos++, agent.osName);
				    	    pstmt.setString(pos++, agent.osVersion);
				    	    pstmt.setString(pos++, agent.osArch);
				    	    pstmt.setString(pos++, agent.osUserName);
				    	    pstmt.setString(pos++, agent.osUserDir);

				    	    pstmt.setString(pos++, agent.jreHome);
				    	    pstmt.setString(pos++, agent.jreVersion);

				    	    pstmt.executeUpdate();

				            logger.info( "New Agent Inert : agentType=" + agent.agentType
	                                     + ", agentId=" + agent.agentId  );

			      }
		} catch (NullPointerException | SQLException ex) {
		            logger.error( ex, ex );
		}

		return ;

	}

	public static final String INSERT = "INSERT INTO AGENTS ( \n"
      +"AGENT_TYPE,\n"
      +"ID,\n"
      +"IP,\n"
      +"HOST_NAME,\n"
      +"HOME_DIR,\n"
      +"VERSION,\n"
      +"VALID_LICENSE,\n"
      +"LICENSE_KEY,\n"
      +"LICENSE_MESSAGE,\n"
      +"INFO_PORT,\n"
      +"TX_PORT,\n"
      +"DOMAINS,\n"
      +"OS_CPU_COUNT,\n"
      +"OS_NAME,\n"
      +"OS_VERSION,\n"
      +"OS_ARCH,\n"
      +"OS_USER_NAME,\n"
      +"OS_USER_DIR,\n"
      +"JRE_HOME,\n"
      +"JRE_VERSION\n"
      +")  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Sets every stored column except AGENT_TYPE and ID, which keep their inserted values. The 18
	 * SET values come first, and the ID for the WHERE clause is the 19th parameter.
	 */
	public static final String UPDATE = "UPDATE AGENTS SET\n"
	         +"  IP = ?,\n"
	         +"  HOST_NAME = ?,\n"
	         +"  HOME_DIR = ?,\n"
	         +"  VERSION= ?,\n"

           +"  VALID_LICENSE= ?,\n"
           +"  LICENSE_KEY= ?,\n"
           +"  LICENSE_MESSAGE= ?,\n"

	         +"  INFO_PORT = ?,\n"
	         +"  TX_PORT = ?,\n"
	         +"  DOMAINS = ?,\n"
	         +"  OS_CPU_COUNT = ?,\n"
	         +"  OS_NAME = ?,\n"
	         +"  OS_VERSION = ?,\n"
	         +"  OS_ARCH = ?,\n"
	         +"  OS_USER_NAME = ?,\n"
	         +"  OS_USER_DIR = ?,\n"
	         +"  JRE_HOME = ?,\n"
	         +"  JRE_VERSION = ?\n"
	         +"WHERE ID = ?"
	         ;


	/**
	 * Overwrites the row whose ID equals agent.agentId, binding values in UPDATE's order with the
	 * ID last. The affected-row count is ignored, so an ID with no row changes nothing and creates
	 * no row, and failures are only logged.
	 */
	public static void update( Agent agent ) {

		int pos = 1;

		try (Connection conn = DerbyUtil.getConnection()) {

        		try (PreparedStatement pstmt = conn.prepareStatement(UPDATE)) {

        				pstmt.setString(pos++, agent.agentIp);
        	    		    pstmt.setString(pos++, agent.hostName );
        	    		    pstmt.setString(pos++, agent.homeDir);
        	    		    pstmt.setString(pos++, agent.agentVersion);

        	    		    pstmt.setString(pos++, StringUtil.booleanToYN(agent.isValidLicense));
        	    		    pstmt.setString(pos++, agent.licenseKey);
        	    		    pstmt.setString(pos++, agent.licenseMessage);



                    	    pstmt.setInt(pos++, agent.tcpInfoPort);
                    	    pstmt.setInt(pos++, agent.tcpTxPort);

                    	    Clob clob = conn.createClob();
                    	    clob.setString(1, agent.getDomainNames());
                    	    pstmt.setClob(pos++, clob);

                    	    pstmt.setInt(pos++, agent.osCpuCount);

                    	    pstmt.setString(pos++, agent.osName);
                    	    pstmt.setString(pos++, agent.osVersion);
                    	    pstmt.setString(pos++, agent.osArch);

                    	    pstmt.setString(pos++, agent.osUserName);
                    	    pstmt.setString(pos++, agent.osUserDir);

                    	    pstmt.setString(pos++, agent.jreHome);
                    	    pstmt.setString(pos++, agent.jreVersion);


                    	    pstmt.setString(pos++, agent.agentId);  // WHERE

                    	    pstmt.executeUpdate();


        		}
        } catch (NullPointerException | SQLException ex) {
		            		logger.error( ex, ex );
		}

		return ;

	}




	/**
	 * Column order must match the pos-based reads in selectAll. ORDER BY 1,2,3 sorts by
	 * AGENT_TYPE, then ID, then IP.
	 */
	public static final String SELECT
          = "SELECT \n"
           +"AGENT_TYPE,\n"
           +"ID,\n"
           +"IP,\n"
           +"HOST_NAME,\n"
           +"HOME_DIR,\n"
           +"VERSION,\n"
           +"VALID_LICENSE,\n"
           +"LICENSE_KEY,\n"
           +"LICENSE_MESSAGE,\n"
           +"INFO_PORT,\n"
           +"TX_PORT,\n"
           +"DOMAINS,\n"
           +"OS_CPU_COUNT,\n"
           +"OS_NAME,\n"
           +"OS_VERSION,\n"
           +"OS_ARCH,\n"
           +"OS_USER_NAME,\n"
           +"OS_USER_DIR,\n"
           +"JRE_HOME,\n"
           +"JRE_VERSION\n"
           +"FROM AGENTS \n"
          +"ORDER BY 1,2,3\n"
          ;

	/**
	 * Returns a HashMap keyed by agentId, which does not keep the query's sort order. If two rows
	 * share an ID, the row sorted later replaces the earlier one. An empty table gives an empty
	 * map, never null, and after an error the map holds only the rows read before it.
	 */
	public static  Map<String, Agent> selectAll() {

		Map<String, Agent> result = new HashMap<String, Agent>();


		try( Connection conn = DerbyUtil.getConnection()) {


			try (Statement stat = conn.createStatement();
					) {

			    try (ResultSet rs = stat.executeQuery( SELECT )) {

		        	while( rs.next() ) {

		        			// pos restarts at 1 for each row and must step through the columns in
		        			// SELECT's order.
		        			int pos =1 ;

			    			Agent agent = new Agent( null );


		        			agent.agentType     = rs.getString(pos++);

		        			agent.agentId       = rs.getString(pos++);
		        			agent.agentIp      = rs.getString(pos++);

		        			agent.hostName      = rs.getString(pos++);
		        			agent.homeDir       = rs.getString(pos++);
		        			agent.agentVersion         = rs.getString(pos++);



		        			agent.isValidLicense = StringUtil.isYN(rs.getString(pos++) ) ;
		        			agent.licenseKey = rs.getString(pos++);
		        			agent.licenseMessage = rs.getString(pos++);



		        			// getInt returns 0 for a SQL NULL, so a missing port or CPU count
		        			// reads back as 0.
		        			agent.tcpInfoPort  =  rs.getInt(pos++);
		        			agent.tcpTxPort   =  rs.getInt(pos++);

		        			agent.setDomains( rs.getString( pos++ ) );

		        			agent.osCpuCount = rs.getInt(pos++);
		        			// Only the OS and JRE text fields pass through nullToUnknown. The
		        			// other string fields stay null when their column is NULL.
		        			agent.osName    =  StringUtil.nullToUnknown( rs.getString(pos++));
		        			agent.osVersion =  StringUtil.nullToUnknown( rs.getString(pos++));
		        			agent.osArch    =  StringUtil.nullToUnknown( rs.getString(pos++));
		        			agent.osUserName  =  StringUtil.nullToUnknown( rs.getString(pos++));
		        			agent.osUserDir  =  StringUtil.nullToUnknown( rs.getString(pos++));

		        			agent.jreHome =  StringUtil.nullToUnknown( rs.getString(pos++));
		        			agent.jreVersion  =  StringUtil.nullToUnknown( rs.getString(pos++));


		        			result.put( agent.agentId, agent );

		        	}

		        }
			}

		} catch (NullPointerException | SQLException ex) {
            logger.error( ex, ex );
        }




       return result;

	}


}
