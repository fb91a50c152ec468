/*
 * Drops one of two tables in the embedded Derby database, chosen by the reconstruction parameter,
 * and runs its check method. execute opens a connection, runs DROP TABLE through
 * SecuLogicTables.DDL, then calls the matching check method with an empty set. Any other value
 * does nothing and returns a response that carries only the request id.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.db.derby.dao.impl.SecuLogicTables;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.google.common.base.Strings;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DBReconstructionProcessor extends AbstractProcessor {

  static Logger logger = Logger.getLogger(DBReconstructionProcessor.class);
  @ElParameter
  public String reconstruction;

  @Override
  public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam)
      throws Exception {
    super.prepare(reqItem, loginuser, ctxParam);
    if (showMeta)
      return;

  }

  @Override
  public QuavilixResponseItem execute() throws Exception {
    QuavilixResponseItem resItem = new QuavilixResponseItem();
    resItem.setReqId(reqItem.getReqId());

    // drops the selected table and lets it be rebuilt
    try (Connection conn = DerbyUtil.getConnection()) {
      // nullToEmpty sends a null parameter to the default branch, because a switch on a null
      // String would throw NullPointerException. The try-with-resources closes the connection on
      // both the success and failure paths.
      switch (Strings.nullToEmpty(reconstruction)) {
        case "CO_I18N":
          new SecuLogicTables().DDL(conn, "DROP TABLE I18N", "CO_I18N:CO_I18N Table Drop");
          new SecuLogicTables().checkI18N(conn, Collections.emptySet());
          break;
        case "CO_COLOR":
          new SecuLogicTables().DDL(conn, "DROP TABLE COLOR", "CO_COLOR:CO_COLOR Table Drop");
          new SecuLogicTables().checkColor(conn, Collections.emptySet());
          break;
        default:
          break;
      }
    } catch (SQLException e) {
      // Logged and passed on, so the caller does not get the response meant for success.
      logger.error(e, e);
      throw e;
    }

    return resItem;
  }
}
