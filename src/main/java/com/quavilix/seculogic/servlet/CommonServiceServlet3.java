/*
 * Exposes a JAX-RS resource under "gateway" that logs users in, runs batches of JSON requests
 * through a mapping pipeline, and serves or stores report files and uploads. It also renders a
 * chart to PNG through an external phantomjs process, and reads and edits server configuration and
 * color settings. Most handlers first read the User stored in the "sessionAccount" session
 * attribute, which the two login methods set, and answer 403 when it is absent. File paths are
 * built under Config.getDataDir() and checked with isInside before a file is served or written.
 * Chart capture writes a FreeMarker page into the webapp, runs the capture script against it with
 * the caller's session cookie, and copies the PNG into the report image directory that singleChart
 * serves.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.common.util.FileUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.color.ColorConfigVo;
import com.quavilix.seculogic.color.ColorDbItem;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.config.ServerConfigItem;
import com.quavilix.seculogic.config.ServerConfigVo;
import com.quavilix.seculogic.db.dao.ColorDAO;
import com.quavilix.seculogic.db.dao.ServerConfigDAO;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.entity.User;
import com.quavilix.seculogic.manager.ColorManager;
import com.quavilix.seculogic.manager.ConfigManager;
import com.quavilix.servlet.frontend.function.NeoReq2Res;
import com.quavilix.servlet.frontend.mapper.ChartPrintParam;
import com.quavilix.servlet.frontend.mapper.QuavilixRequest;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponse;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.renderer.QuavilixResponseRenderer;
import com.fasterxml.jackson.databind.ObjectMapper;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

import rx.Observable;

import static com.quavilix.seculogic.config.Config.isWindow;
import static com.google.common.base.Strings.nullToEmpty;

@Path("/gateway")
public class CommonServiceServlet3 extends HttpServlet {
    private static int INFO = 0;
    private static int WARN = 1;
    private static int ERROR = 2;
    private static Log logger = LogFactory.getLog(CommonServiceServlet3.class);
    /**
     * One static FreeMarker configuration shared by every capture call; the static block below
     * fixes its settings once, before any request can use it.
     */
    private static Configuration ftlCfg = new Configuration(Configuration.VERSION_2_3_25);

    static {
        // RETHROW_HANDLER makes any template error surface from template.process as a
        // TemplateException, which getPng logs and turns into a 500. FreeMarker's own logging of
        // that error is switched off because the caller logs it.
        ftlCfg.setDefaultEncoding("UTF-8");
        ftlCfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        ftlCfg.setLogTemplateExceptions(false);
        ftlCfg.setObjectWrapper(new DefaultObjectWrapper(Configuration.VERSION_2_3_25));
    }

    // dallelor grid json 결과 데이터 내려주는 방법 테스트
    @Path("do4grid")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response do4DallelorGrid(@DefaultValue("*") @QueryParam("siteName") String siteName
                                        ,@DefaultValue("*") @QueryParam("group") String serviceName
                                        ,@DefaultValue("*") @QueryParam("name") String domainName
                                        ,@Context HttpServletRequest httpReq
                         ) throws Exception {
        Date ts = new Date();

        User loginUser =(User) httpReq.getSession().getAttribute("sessionAccount");

        String rootPath = httpReq.getSession().getServletContext().getRealPath("/");

        HashMap<String, String> ctxParam = new HashMap<String, String>();
        ctxParam.put("rootPath", rootPath);

        // The query values, each "*" when absent, go into a request item under the keys siteName,
        // group and name; group and name carry the serviceName and domainName parameters. The
        // response built below is an empty 200.
        QuavilixRequestItem reqItem = new QuavilixRequestItem();
        reqItem.setReqId("N/A");
        HashMap<String, Object> reqParam = new HashMap<>();
        reqParam.put("siteName", siteName);
        reqParam.put("group", serviceName);
        reqParam.put("name", domainName);

        reqItem.setReqParam(reqParam);
        return Response.ok().build();
    }
    
    /**
     * Checks the remote address with Config.validIp, then the credentials with
     * Config.users.loginCheck. On success the session receives the User and its skin. On a refused
     * address or bad credentials the reason goes into the session "message" attribute and 403 is
     * returned.
     */
    @Path("login")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response login(@FormParam("id") String id, @FormParam("password") String password, @Context HttpServletRequest request) {

        try {

            String ip = request.getRemoteAddr();
            if (!Config.validIp(ip)) {
                request.getSession().setAttribute("message", "Your ip address is not permitted");
                return Response.status(Status.FORBIDDEN).build();
            }

            boolean result = Config.users.loginCheck(id, password);

            if (result) {
                User user = Config.users.getUser(id);
                // invalidate() ends the old session, so the next getSession() call creates a new
                // one; the user and skin are stored only in that new session, not under the
                // session id the client sent.
                request.getSession().invalidate();
                request.getSession().setAttribute("sessionAccount", user);
                request.getSession().setAttribute("skin", user.getSkin());
                logger.info("Login Success : " + id + " (" + request.getRemoteAddr() + ")");
                return Response.ok("login ok").build();
            }

            request.getSession().setAttribute("message", "Invalid ID or Password");
            logger.info("Login Failed : " + id + " (" + request.getRemoteAddr() + ")");
            return Response.status(Status.FORBIDDEN).build();
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Status.FORBIDDEN).build();
        }
    }

    /**
     * Same flow as login, but the credentials come from the URL path. Every refusal or exception
     * answers 204 No Content, while success answers an empty 200.
     */
    @Path("login/{id}/{password}")
    @GET
    public Response login2(@PathParam("id") String id, @PathParam("password") String password, @Context HttpServletRequest request) {
        try {

            String ip = request.getRemoteAddr();
            if (!Config.validIp(ip)) {
                request.getSession().setAttribute("message", "Your ip address is not permitted");
                return Response.noContent().build();
            }

            boolean result = Config.users.loginCheck(id, password);
            if (result) {
                User user = Config.users.getUser(id);
                request.getSession().invalidate();
                request.getSession().setAttribute("sessionAccount", user);
                request.getSession().setAttribute("skin", user.getSkin());
                logger.info("Login Success : " + id + " (" + request.getRemoteAddr() + ")");

                return Response.ok().build();
            }

            request.getSession().setAttribute("message", "Invalid ID or Password");
            logger.info("Login Failed : " + id + " (" + request.getRemoteAddr() + ")");
            return Response.noContent().build();
        } catch (Exception e) {
            e.printStackTrace();
            return Response.noContent().build();
        }
    }

    /**
     * Maps each item of the request list through NeoReq2Res, which gets the session user and a
     * context map. A QuavilixResponseRenderer then adds each mapped result to one shared
     * QuavilixResponse, which is returned as the entity with timing fields set.
     */
    @Path("do.v2")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.APPLICATION_JSON, "application/elv",  "application/vnd.ms-excel", "application/avro", "text/x-yaml"})
    public Response doAnythingV2(QuavilixRequest req, @Context HttpServletRequest httpReq) {
        Date ts = new Date();

        // loginUser may be null; it is passed to NeoReq2Res as it is, and this method makes no
        // login check of its own.
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");

        String rootPath = httpReq.getSession().getServletContext().getRealPath("/");

        // Server name, port, the session cookie name and the requested session id reach NeoReq2Res
        // only through ctxParam. The key "seesionCookieName" is spelled that way, so any reader of
        // the map must use the same spelling.
        String cookieDomain = httpReq.getServerName();
        String serverPort = httpReq.getServerPort() + "";
        String seesionCookieName = httpReq.getSession().getServletContext().getSessionCookieConfig().getName();
        String sessionCookieValue = httpReq.getRequestedSessionId();

        HashMap<String, String> ctxParam = new HashMap<String, String>();
        ctxParam.put("rootPath", rootPath);
        ctxParam.put("cookieDomain", cookieDomain);
        ctxParam.put("serverPort", serverPort);

        ctxParam.put("seesionCookieName", seesionCookieName);    // Session 값 넣기
        ctxParam.put("sessionCookieValue",sessionCookieValue);
        QuavilixResponse res = new QuavilixResponse();

        // With no scheduler given, RxJava emits the items in list order and runs map and subscribe
        // on this thread, so res is complete before the timing below is taken.
        Observable.from(req.getRequestList())
                .map(new NeoReq2Res(loginUser, ctxParam))
                .subscribe(new QuavilixResponseRenderer(res));

        // Processing time counts from ts, taken at method entry; for example, entry at 1000 ms and
        // now at 1250 ms gives 250.
        long now = System.currentTimeMillis();
        res.setServerProcTimeMilli(now - ts.getTime());
        res.setServerCurrentTime(now);

        res.cacheClean();
        return Response.ok().entity(res).build();
    }

    /**
     * Parses the form field reqItem as QuavilixRequest JSON, runs it through doAnythingV2 and
     * picks a content type from fileType. "csv" gives text/csv, "xls" gives the Excel type, "doc"
     * or "docx" gives the Word type, and any other value gives "text".
     */
    @Path("export/{fileType}")
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)

    public Response getExcel(@PathParam("fileType") String fileType, @FormParam("reqItem") String reqItem, @Context HttpServletRequest httpReq) throws IOException {

        System.out.println("reqItem "+ reqItem);
        System.out.println("fileType "+ fileType);
        String mediaType = "text";
        if("csv".equals(fileType)) {
            mediaType = "text/csv";
        } else if("xls".equals(fileType)) {
            mediaType = "application/vnd.ms-excel";

        }

        if("docx".equals(fileType) || "doc".equals(fileType)) {

            mediaType = "application/vnd.ms-word";
        }
        ObjectMapper objectMapper = new ObjectMapper();
        // Malformed JSON makes readValue throw a Jackson exception, which is an IOException and
        // leaves this method unhandled.
        QuavilixRequest req = objectMapper.readValue(reqItem, QuavilixRequest.class);

        Response response = doAnythingV2(req, httpReq);
        // The entity is taken out of doAnythingV2's Response and wrapped again, so the media type
        // chosen above replaces the JSON type.
        return Response.ok(response.getEntity(), mediaType).build();
    }

    /**
     * Serves <dataDir>/report/<product>/<reportId>.xls to a logged-in user. The fileName path
     * segment only completes the route and is never read.
     */
    @Path("report/xls/{product}/{reportId}/{fileName}")
    @GET
    @Produces("application/vnd.ms-excel")
    public Response getExcel_(@PathParam("product") String product, @PathParam("reportId")  String reportId, @Context HttpServletRequest httpReq) throws IOException {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");
        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }
        // product is lower-cased before both the query and the file path use it. reportId keeps
        // only the text before its first dot, so "42.xls" becomes "42".
        product = product.toLowerCase();
        reportId = reportId.split("\\.")[0];
        System.out.println("product "+ product);
        System.out.println("reportId "+ reportId);
        String mediaType = "text";
        ContentDisposition contentDisposition = null;

        // 다운로드 시 화일명.
        final String SQL_SELECT_A_REPORT = "SELECT PRODUCT,CREATION_TIME,REPORT_ID,USER_ID,TITLE,REPORT_FILE_NAME,   CASE WHEN IS_TEMPLATE THEN '' ELSE SC_GROUP_NAME END AS SC_GROUP_NAME   ,    CASE WHEN IS_TEMPLATE THEN '' ELSE SC_NAME END AS SC_NAME               ,    SC_FROM_TIME,    SC_TO_TIME ,    SC_TIME_GUBUN ,    TOPN_ROWS ,    IS_TEMPLATE   \n" +
                "FROM CO_TEMPLATE_REPORTV2\n" +
                "WHERE PRODUCT = ?  AND REPORT_ID = ? ";
        try (Connection conn = DerbyUtil.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(SQL_SELECT_A_REPORT);
        ) {
            pstmt.setString(1, product);
            // A non-numeric reportId makes Integer.parseInt throw NumberFormatException, which is
            // not a SQLException, so the catch below does not handle it.
            pstmt.setInt(2, Integer.parseInt(reportId));
            ResultSet rs = pstmt.executeQuery();
            String xlsFileName = reportId + ".xls";
            if(rs.next()) {
                xlsFileName = rs.getString("TITLE") + ".xls";
            }
            rs.close();
        } catch (SQLException e) {
            logger.error(e, e);
        }

        String dataDir = Config.getDataDir();
        String xlsFile = dataDir + File.separator + "report" + File.separator + product
                + File.separator + reportId + ".xls";

        // isInside compares canonical paths, so a product or reportId whose ".." segments resolve
        // outside the report directory yields 404 instead of a file.
        if (!isInside(new File(dataDir + File.separator + "report"), new File(xlsFile))) {
            return Response.status(Status.NOT_FOUND).build();
        }

        logger.info(xlsFile);
        return Response.ok(new File(xlsFile)).build();
    }


    /**
     * Same lookup and path check as getExcel_, but for <reportId>.pdf; the response also carries a
     * Content-Disposition "attachment;" header with no file name.
     */
    @Path("report/pdf/{product}/{reportId}/{fileName}")
    @GET
    @Produces("application/pdf")
    public Response getPdf_(@PathParam("product") String product, @PathParam("reportId")  String reportId, @Context HttpServletRequest httpReq) throws IOException {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");
        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }
        product = product.toLowerCase();
        reportId = reportId.split("\\.")[0];
        System.out.println("product "+ product);
        System.out.println("reportId "+ reportId);
        String mediaType = "text";
        ContentDisposition contentDisposition = null;

        // 다운로드 시 화일명.
        final String SQL_SELECT_A_REPORT = "SELECT PRODUCT,CREATION_TIME,REPORT_ID,USER_ID,TITLE,REPORT_FILE_NAME,   CASE WHEN IS_TEMPLATE THEN '' ELSE SC_GROUP_NAME END AS SC_GROUP_NAME   ,    CASE WHEN IS_TEMPLATE THEN '' ELSE SC_NAME END AS SC_NAME               ,    SC_FROM_TIME,    SC_TO_TIME ,    SC_TIME_GUBUN ,    TOPN_ROWS ,    IS_TEMPLATE   \n" +
                "FROM CO_TEMPLATE_REPORTV2\n" +
                "WHERE PRODUCT = ?  AND REPORT_ID = ? ";
        try (Connection conn = DerbyUtil.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(SQL_SELECT_A_REPORT);
        ) {
            pstmt.setString(1, product);
            pstmt.setInt(2, Integer.parseInt(reportId));
            ResultSet rs = pstmt.executeQuery();
            String pdfFileName = reportId + ".pdf";
            if(rs.next()) {
                pdfFileName = rs.getString("TITLE") + ".pdf";
            }
            rs.close();
        } catch (SQLException e) {
            logger.error(e, e);
        }

        String dataDir = Config.getDataDir();
        String pdfFile = dataDir + File.separator + "report" + File.separator + product
                + File.separator + reportId + ".pdf";

        if (!isInside(new File(dataDir + File.separator + "report"), new File(pdfFile))) {
            return Response.status(Status.NOT_FOUND).build();
        }

        logger.info(pdfFile);
        return Response.ok(new File(pdfFile)).header("Content-Disposition", "attachment;").build();
    }

    /**
     * Streams the multipart part "dataFile" into <dataDir>/tmp under the client's file name. The
     * answer is a QuavilixResponse whose item holds the stored name.
     */
    @Path("upload")
    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public Response upload(@FormDataParam("dataFile") InputStream is, @FormDataParam("dataFile") FormDataContentDisposition fileDescription, @Context HttpServletRequest httpReq) throws IOException {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");
        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }
        File tmpFile = null;
        try {
            logger.info("reqItem " + is);
            logger.info("contentDispositionHeader " + fileDescription);

            // forceMkdir creates the directory and any missing parents, and throws if it cannot;
            // the catch below turns that into an error item.
            File tmpFileDir = new File(Config.getDataDir() + File.separator + "tmp");

            FileUtils.forceMkdir(tmpFileDir);
            // The path joins the absolute tmp directory and the client-supplied name. isInside
            // then rejects any name that canonicalizes outside it, for example "../x.txt", and so
            // does the check for dst below.
            tmpFile = new File(Stream.of(tmpFileDir.getAbsolutePath(), fileDescription.getFileName())
                    .collect(Collectors.joining(File.separator)));
            if (!isInside(tmpFileDir, tmpFile)) {
                throw new IOException("Invalid upload file name : " + fileDescription.getFileName());
            }
            logger.info("upload file >" + tmpFile.getAbsolutePath());

            // An existing file of the same name is moved to tmp/<yyyyMMdd_HHmmss>/<name>, taking
            // the current time, so the earlier upload is kept and the new one can take the plain
            // name.
            if (tmpFile.exists()) {
                File   dst = new File(Stream.of(tmpFileDir.getAbsolutePath(), TimeUtil.getDateTime("yyyyMMdd_HHmmss"), fileDescription.getFileName())
                        .collect(Collectors.joining(File.separator)));
                if (!isInside(tmpFileDir, dst)) {
                    throw new IOException("Invalid upload file name : " + fileDescription.getFileName());
                }
                FileUtils.moveFile(tmpFile, dst);
            }
            // createNewFile returns false when the file already exists. That is harmless, because
            // FileOutputStream below creates or truncates the file either way.
            tmpFile.createNewFile();

            try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[8192];
                int nsize;
                // read returns -1 only at end of stream; each pass writes just the nsize bytes
                // actually read, not the whole 8192-byte buffer.
                while ((nsize = is.read(buffer)) > -1) {
                    fos.write(buffer, 0, nsize);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including the invalid-name IOException, is answered with HTTP 200 and
            // an error item whose text is the full stack trace, so callers must check the item and
            // not the status.
            e.printStackTrace();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            return Response.ok(QuavilixResponseItem.error("no_id", sw.toString()), MediaType.APPLICATION_JSON).build();
        }

        QuavilixResponse res = new QuavilixResponse();
        res.addResponseItem(QuavilixResponseItem.ok(tmpFile.getName()));

        return Response.ok(res, MediaType.APPLICATION_JSON).build();
    }


    /**
     * Renders one chart to PNG for a logged-in user. An HTML page holding the view and data
     * parameters is written into the webapp, and capture screenshots it. fileType "png" returns
     * the PNG from the report image directory; "url" returns a path that singleChart serves.
     */
    @Path("capture/{fileType}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)

    public Response getPng(ChartPrintParam cp, @PathParam("fileType") String fileType, @Context HttpServletRequest httpReq) throws IOException, TemplateException {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");
        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }

        logger.info("dataParam " + cp.getDataParam());
        logger.info("viewParam " + cp.getViewParam());
        logger.info("---------------------------------");
        logger.info(System.getProperty("seculogic.home"));
        try {

            String rootPath = httpReq.getSession().getServletContext().getRealPath("/");

            // The page must sit under the webapp root so the capture process can load it over HTTP
            // at the url built below. The PNG is also created here and later copied into the
            // report image directory.
            File file = new File(rootPath + File.separator +"common3" + File.separator + "report"+ File.separator + "img_tmp");
            String imgDir = Config.getDataDir() + File.separator + "report" + File.separator
                    + "reportImages";
            file.mkdirs();
            new File(imgDir).mkdirs();

            // createTempFile gives each request its own rpt_ names, so concurrent captures do not
            // overwrite each other's files. The PNG's name is what later identifies the image.
            File pngFile = File.createTempFile("rpt_", ".png", file);
            File htmlFile = File.createTempFile("rpt_", ".html", file);

            String scriptFilePath = new StringJoiner(File.separator)
                    .add(rootPath)
                    .add("js3")
                    .add("capture")
                    .add("capture.js").toString();

            // The URL points back at this server, using the request's scheme, server name and
            // port, and maps the webapp's common3/report/img_tmp directory to the same path
            // segments.
            String url =  httpReq.getScheme() + "://" + httpReq.getServerName() +":" + httpReq.getServerPort()+"/common3" + "/report/img_tmp/" +  htmlFile.getName();
            // 시큐로직 서버에 접속하기 위한 쿠키값
            final String cookieDomain = httpReq.getServerName();
            final String seesionCookieName = httpReq.getSession().getServletContext().getSessionCookieConfig().getName();
            // getRequestedSessionId is the id the client sent, so the capture process loads the
            // page with that same session cookie and is treated as the same session.
            final String sessionCookieValue = httpReq.getRequestedSessionId();

            String imageDir = Config.getDataDir() + File.separator + "report" + File.separator
                    + "reportImages";

            // finally removes the HTML page even when capture throws; the PNG temp file is deleted
            // only after a successful capture.
            try {
                capture(cp.getViewParam(), cp.getDataParam(), pngFile, htmlFile, url, cookieDomain, scriptFilePath, seesionCookieName, sessionCookieValue, imageDir);
            } finally {
                htmlFile.delete();
            }

            pngFile.delete();
            if ("png".equals(fileType)) {
                // the temporary file is deleted above; the copy kept in imageDir is returned
                return Response.ok(new File(imageDir + File.separator + pngFile.getName()), "image/png").build();
            } else if ("url".equals(fileType)) {
                // The path's last segment is the PNG's file name, which singleChart resolves to
                // the copy in the report image directory.
                return Response.ok("/api/3.0/gateway/chart/img/" + pngFile.getName(), "text/plain").build();
            }
            // Any fileType other than "png" or "url" is only logged, and the method then returns
            // null.
            logger.warn(fileType +" Not support!");
        } catch (IOException e) {
            logger.error(e, e);
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (TemplateException e) {
            logger.error(e, e);
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        return null;
    }
    /**
     * Serves a PNG by file name from <dataDir>/report/reportImages, where capture copies its
     * images. A name that resolves outside that directory, or a path that cannot be canonicalized,
     * gives 404.
     */
    @Path("chart/img/{fileName}")
    @GET
    public Response singleChart(@PathParam("fileName") String fileName, @Context HttpServletResponse httpRes) {

            String imgDir = Config.getDataDir() + File.separator + "report" + File.separator
                    + "reportImages";
            File file = new File(imgDir + File.separator + fileName);
            try {
                if (!isInside(new File(imgDir), file)) {
                    return Response.status(Status.NOT_FOUND).build();
                }
            } catch (IOException e) {
                logger.error(e, e);
                return Response.status(Status.NOT_FOUND).build();
            }

            return Response.ok(file, "image/png").build();

    }

    /**
     * Canonicalizing removes "." and ".." segments and follows symlinks before the prefix test.
     * Appending the separator stops a sibling such as report2/x from matching base report, and
     * means the base directory itself does not count as inside.
     */
    private static boolean isInside(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private static String toScriptJson(String json) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.writeValueAsString(objectMapper.readValue(json, Object.class)).replace("<", "\\u003c");
    }

    /**
     * FreeMarker template whose ${viewParam} and ${dataParam} placeholders receive the JSON from
     * toScriptJson as JavaScript values. On window load the page builds a SingleChartDrawApp from
     * the webapp's scripts with those two values.
     */
    private static String captureHtml = "<!DOCTYPE html>\n" +
            "<html lang=\"en\">\n" +
            "<head>\n" +
            "    <meta charset=\"UTF-8\">\n" +
            "    <title>Title</title>\n" +
            "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/css3/skin_common.css\"/>\n" +
            "    <link rel=\"stylesheet\" type=\"text/css\" href=\"\" id=\"themeCss\" />\n" +
            "    <script src=\"/js3/ext/es6-promise.auto.min.js\"></script>\n" +
            "    <script src=\"/js3/dist/SingleChartDrawApp.js\"></script>\n" +
            "    <style>body {margin:0px;}</style>\n" +
            "    <script>\n" +
            "        var viewParam = ${viewParam};\n" +
            "        var dataParam = ${dataParam};\n" +
            "    </script>\n" +
            "    <script>\n" +
            "        window.onload = function(){new SingleChartDrawApp(viewParam, dataParam);}\n" +
            "    </script>\n" +
            "</head>\n" +
            "<body>" +
            "</body>\n" +
            "</html>";

    /**
     * Fills captureHtml into htmlFile, then runs phantomjs with the capture script, page URL, PNG
     * path, session cookie name and value, chart width and height, and cookie domain. It waits for
     * the process to exit, then copies the PNG into imageDir.
     */
    private void capture(String viewParam, String dataParam, File pngFile, File htmlFile, String url , String cookieDoamin, String scriptFilePath, String cookieName, String cookieValue, String imageDir) throws IOException, TemplateException {

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("viewParam", toScriptJson(viewParam));
        dataMap.put("dataParam", toScriptJson(dataParam));
        ObjectMapper objectMapper = new ObjectMapper();
        // viewParam is parsed a second time to read its "width" and "height" keys; a missing key
        // becomes the string "null" through String.valueOf in the arguments below.
        HashMap<String, Object> vp = objectMapper.readValue(viewParam, HashMap.class);

        try (Writer out = new OutputStreamWriter(new FileOutputStream(htmlFile))) {
            // The template is built from the inline captureHtml string on every call instead of
            // being loaded by name, so ftlCfg supplies only its settings.
            Template template = new Template("capture", captureHtml, ftlCfg);
            template.process(dataMap, out);
        }

        DefaultExecutor executor = new DefaultExecutor();

        // Builds <seculogic.home>/plugin/phantomjs/<win|linux>/<JVM data model>/phantomjs[.exe];
        // for example, a 64-bit Linux JVM with seculogic.home /opt/s gives
        // /opt/s/plugin/phantomjs/linux/64/phantomjs. An unset property becomes an empty first
        // segment, so the path then starts with the separator.
        final String cmd = Stream
                .of(nullToEmpty(System.getProperty("seculogic.home")), "plugin", "phantomjs",  isWindow() ? "win":  "linux", nullToEmpty(System.getProperty("sun.arch.data.model")), isWindow() ? "phantomjs.exe": "phantomjs" )
                .collect(Collectors.joining(File.separator));


        // the session cookie value is masked in the logged command line
        String line = cmd + " " + scriptFilePath + "  " + url + " " +  pngFile.getAbsolutePath() + " " + cookieName + " " + "****" + " " + vp.get("width") + " " + vp.get("height") + " " + cookieDoamin;
        // each value is passed as a single argument so request data cannot add further arguments
        CommandLine cmdLine = new CommandLine(cmd)
                .addArgument(String.valueOf(scriptFilePath), false)
                .addArgument(String.valueOf(url), false)
                .addArgument(pngFile.getAbsolutePath(), false)
                .addArgument(String.valueOf(cookieName), false)
                .addArgument(String.valueOf(cookieValue), false)
                .addArgument(String.valueOf(vp.get("width")), false)
                .addArgument(String.valueOf(vp.get("height")), false)
                .addArgument(String.valueOf(cookieDoamin), false);
        logger.info(">>> Capture Cmd > " + line);
        try {
            // DefaultExecutor.execute blocks until the process exits and throws ExecuteException,
            // an IOException, when the exit value is not 0. So the copy below runs only after a
            // successful exit.
            int result = executor.execute(cmdLine);

            logger.info(result + ">>> PNG File Size >" + pngFile.length());

            // The copy keeps the temp file's name; getPng and singleChart both find the image in
            // imageDir by that name.
            FileUtil.copy(pngFile, new File(imageDir + File.separator + pngFile.getName()));
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Turns the posted ServerConfigVo into a ServerConfigItem, mapping each flag char 'Y' to true
     * and any other char to false. It inserts the item through ServerConfigDAO and, only when the
     * insert succeeds, applies it with ConfigManager.updateItem(ci, false); a failed insert
     * answers 500.
     */
    @Path("param")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response addServerConfig(ServerConfigVo confVo, @Context HttpServletRequest httpReq) {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");

        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }

        httpReq.getParameter("productCode");

        ServerConfigItem ci = new ServerConfigItem(confVo.getGroupName(), confVo.getName(), confVo.getType(),
                (confVo.getIsArray() == 'Y'), confVo.getValue(), confVo.getDefaultValue(),
                (confVo.getIsImmediate() == 'Y'), (confVo.getIsModified() == 'Y'), (confVo.getIsDeprecated() == 'Y'),
                confVo.getValueDefine(), confVo.getDescription());

        if (ServerConfigDAO.insertServerConfig(ci)) {
            logger.info("adding Item" + ci);
            ConfigManager.updateItem(ci, false);
            return Response.ok().build();
        }

        return Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * Lists every server configuration item, or only one group's items when the groupName query
     * parameter is non-empty, as ServerConfigVo objects. nullToEmpty makes a missing parameter act
     * like an empty one.
     */
    @Path("param")
    @GET
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServerConfig(@Context HttpServletRequest httpReq) {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");

        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }

        String groupName = nullToEmpty(httpReq.getParameter("groupName"));

        List<ServerConfigVo> list = (groupName.isEmpty() ? ServerConfigDAO.getServerConfigList()
                : ServerConfigDAO.getServerConfigList(groupName)).stream().map(item -> {
            ServerConfigVo confVo = new ServerConfigVo();
            confVo.setDefaultValue(item.getDefaultValue());
            confVo.setDescription(item.getDescription());
            // Each flag keeps only the first character of its string, for example "Y" from "Y"; an
            // empty flag string makes charAt(0) throw and fails the whole request.
            confVo.setIsArray(item.getArray().charAt(0));
            confVo.setIsDeprecated(item.getDeprecated().charAt(0));
            confVo.setIsImmediate(item.getImmediate().charAt(0));
            confVo.setIsModified(item.getModified().charAt(0));
            confVo.setName(item.getParameterName());
            confVo.setGroupName(item.getGroupName());
            confVo.setType(item.getType());
            confVo.setValue(item.getValue());
            confVo.setValueDefine(item.getValueDefine());

            return confVo;
        }).map(item -> {
            // An integer-typed item ("I", in any case) whose valueDefine is "NOT NULL" is sent
            // with valueDefine "0-" instead; a null type or valueDefine makes toUpperCase throw
            // here.
            if (com.google.common.base.Objects.equal(item.getType().toUpperCase(), "I") &&
                    com.google.common.base.Objects.equal(item.getValueDefine().toUpperCase(), "NOT NULL")) {
                item.setValueDefine("0-");
            }
            return item;
        }).collect(Collectors.toList());

        return Response.ok().entity(list).build();
    }

    /**
     * Builds the item the same way as addServerConfig, then calls the one-argument
     * ConfigManager.updateItem with no DAO call here, and answers 200 whatever the update does.
     */
    @Path("param/update")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateServerConfig(ServerConfigVo confVo, @Context HttpServletRequest httpReq) {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");

        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }

        ServerConfigItem ci = new ServerConfigItem(confVo.getGroupName(), confVo.getName(), confVo.getType(),
                (confVo.getIsArray() == 'Y'), confVo.getValue(), confVo.getDefaultValue(),
                (confVo.getIsImmediate() == 'Y'), (confVo.getIsModified() == 'Y'), (confVo.getIsDeprecated() == 'Y'),
                confVo.getValueDefine(), confVo.getDescription());

        ConfigManager.updateItem(ci);
        return Response.ok().build();
    }

    /**
     * Builds a key-only ServerConfigItem from prodName in the group position and the parameter
     * name, with every other field null or false, for ServerConfigDAO.deleteServerConfig. It
     * answers 500 when the DAO reports failure.
     */
    @Path("param/delete/{prodName}/{name}")
    @GET
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeServerConfig(@PathParam("prodName") String prodName, @PathParam("name") String name,
                                       @Context HttpServletRequest httpReq) {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");

        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }

        ServerConfigItem ci = new ServerConfigItem(prodName, name, null, false, null, null, false, false, false, null,
                null);

        logger.info("delete > " + ci);

        if (ServerConfigDAO.deleteServerConfig(ci)) {
            return Response.ok().build();
        }

        return Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * Same key-only item as removeServerConfig, passed to ServerConfigDAO.deleteArrayTypeAll; 500
     * when that call reports failure.
     */
    @Path("param/deleteall/{prodName}/{name}")
    @GET
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeServerConfigAll(@PathParam("prodName") String prodName, @PathParam("name") String name,
                                          @Context HttpServletRequest httpReq) {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");

        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }

        ServerConfigItem ci = new ServerConfigItem(prodName, name, null, false, null, null, false, false, false, null,
                null);

        logger.info("deleteAll > " + ci);

        if (ServerConfigDAO.deleteArrayTypeAll(ci)) {
            return Response.ok().build();
        }
        return Response.status(Status.INTERNAL_SERVER_ERROR).build();
    }

    /**
     * Lists every color entry from ColorDAO as a ColorConfigVo for a logged-in user.
     */
    @Path("color")
    @GET
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getColorConfig(@Context HttpServletRequest httpReq) {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");

        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }

        // Index 0 of color and alpha fills the black fields and index 1 the white ones, and the
        // same color value is copied into both the CP and ED fields. An entry whose arrays hold
        // fewer than two values makes the request throw.
        List<ColorConfigVo> list = ColorDAO.getColorList().stream().map(item -> {
            ColorConfigVo confVo = new ColorConfigVo();
            confVo.setColorName(item.colorName);
            confVo.setIsDefault(item.isDefault ? 'Y' : 'N');
            confVo.setBlackColorCP(item.color[0]);
            confVo.setBlackColorED(item.color[0]);
            confVo.setBlackColorAH(item.alpha[0]);
            confVo.setWhiteColorCP(item.color[1]);
            confVo.setWhiteColorED(item.color[1]);
            confVo.setWhiteColorAH(item.alpha[1]);

            return confVo;
        }).collect(Collectors.toList());

        return Response.ok().entity(list).build();
    }

    /**
     * Builds a ColorDbItem from the name, the isDefault flag ('Y' is true) and each side's ED
     * color and AH alpha; the CP fields are not read. It passes the item to
     * ColorManager.updateColorItem with true and answers 200 without checking the outcome.
     */
    @Path("color/update")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateColorConfig(ColorConfigVo confVo, @Context HttpServletRequest httpReq) {
        User loginUser = (User) httpReq.getSession().getAttribute("sessionAccount");

        if (loginUser == null) {
            return Response.status(Status.FORBIDDEN).build();
        }

        logger.info(confVo);

        ColorDbItem ci = new ColorDbItem(confVo.getColorName(), confVo.getIsDefault() == 'Y',
                confVo.getBlackColorED(), confVo.getBlackColorAH(), confVo.getWhiteColorED(), confVo.getWhiteColorAH());

        ColorManager.updateColorItem(ci, true);
        return Response.ok().build();
    }
}
