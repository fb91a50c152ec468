/*
 * Handles account actions for a web session, and setRequestValue must store the request, response,
 * protocol name and writer before process() dispatches on protocolName. Both login variants check
 * the caller's IP with Config.validIp and the credentials through Config.users, replace any
 * existing session, and store the User under "sessionAccount" and its skin under "skin".
 * changeLanguage, changeMyUi and changeMyInfo change that session User, persist it with
 * Config.users.updateUser and refresh the session through reloadUserSession. Results go out as
 * redirects, a JSON object, or short plain-text bodies on the shared writer.
 */
package com.quavilix.seculogic.service;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.User;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class AccountProcessor extends Processor {
    static Logger logger = Logger.getLogger(AccountProcessor.class);

    @Override
    public void setRequestValue(String groupName, String serverName, String protocolName, String menuId, HttpServletRequest request, HttpServletResponse response, Hashtable htGroupParam) throws IOException {
        this.groupName = groupName;
        this.serverName = serverName;
        this.protocolName = protocolName;
        this.menuId = menuId;
        this.request = request;
        this.response = response;
        writer = response.getWriter();
    }

    @Override
    public void process() throws Exception
    {
        // Any exception that reaches here is logged and not rethrown, so process() returns
        // normally even though it declares throws Exception.
        try{
            // Each login variant is followed by serverDomainInfo; a protocolName matching no
            // branch falls through every test and writes nothing.
            if("login".equals(protocolName) ) {
                login();

                serverDomainInfo();

            }else if( "login_v3".equals(protocolName)) {
                login_v3();

                serverDomainInfo();
            }
            
            else if( "logout".equals(protocolName) ) logout();
            else if( "changeSkin".equals(protocolName) ) changeSkin();
            else if( "changeLanguage".equals(protocolName) ) changeLanguage();
            else if( "changeMyUi".equals(protocolName) ) changeMyUi();
            else if( "changeMyInfo".equals(protocolName) ) changeMyInfo();
            else if( "getMyLang".equals(protocolName)) getMyLang();
        }catch(Exception e){
            logger.error(e,e);
        }
    }

    private void serverDomainInfo() {

        // Reads the Host header, trying the lowercase name when the first lookup returns null,
        // plus the server port and name; the values stay local to this method.
        String domain = request.getHeader("Host");
        if (domain == null) domain = request.getHeader("host");

        int port = request.getServerPort();

        String oldIp = request.getServerName();
    }

    private void changeLanguage(){
        try{
            // With no User in the session the method returns without redirecting or writing a
            // body.
            Object obj = request.getSession().getAttribute("sessionAccount" );
            if( obj == null ){
                return;
            }
            User sessionUser = (User)obj;

            String locale = request.getParameter("locale");
            // When StringUtil.isEmpty reports the locale parameter empty, the user's current
            // locale is kept; otherwise the parameter replaces it.
            sessionUser.setLocale(StringUtil.isEmpty(locale) ? sessionUser.getLocale() : locale);

            // Persists first, then refreshes the session copy, then sends the browser back to the
            // main page.
            Config.users.updateUser(sessionUser);
            reloadUserSession(request, sessionUser);
            response.sendRedirect("/common3/main.html");
        }catch(Exception e){
            logger.error(e,e);
        }

    }

    private void changeSkin(){

        try{
            // Toggles between two values: a missing session value counts as "black", so the first
            // call yields "white", and any value other than "black" becomes "black".
            Object obj = request.getSession().getAttribute("skin" );
            String skin = "black";
            if( obj != null )  skin = (String)obj;
            if(skin.equals("black"))
            	skin = "white";
            else
            	skin = "black";
            // The new skin goes into the session attribute and onto the session User when one
            // exists, but is not saved through Config.users.
            request.getSession().setAttribute("skin",skin);

            Object Userobj = request.getSession().getAttribute("sessionAccount" );
            if( Userobj != null ){
               User sessionUser = (User)Userobj;
               sessionUser.setSkin(skin);
             }
            response.sendRedirect("/common3/main.html");
        }catch(Exception e){
        	e.printStackTrace();
        }finally
        {
            writer.close();
        }
    }

    /**
     * Form login that answers with redirects; the writer is closed in every case by the finally
     * block.
     */
    private void login(){
        boolean result = false;
        try {
            String id = request.getParameter("id");
            String password = request.getParameter("password");
            String ip = request.getRemoteAddr();

            // Popup mode needs the parameter to equal the literal "popupMode"; a missing parameter
            // becomes "" and selects the normal page.
            String popupModeStr=Strings.nullToEmpty(request.getParameter("popupMode"));
            boolean isPoupMode = Objects.equals(popupModeStr,"popupMode");

            // The IP check runs before any credential check, so a refused address gets a session
            // message and a redirect to /index.jsp without Config.users being consulted.
            if(!Config.validIp(ip)){
                request.getSession().setAttribute("message", "Your ip address is not permitted");
                response.sendRedirect("/index.jsp");
                return;
            }

            result = Config.users.loginCheck(id, password);
            
            if(result) {
                User user = Config.users.getUser(id);

                // The old session is invalidated and getSession() then creates a fresh one, so the
                // attributes set next land in a new session and nothing earlier carries over.
                HttpSession oldSession = request.getSession(false);
                if (oldSession != null) oldSession.invalidate();
                request.getSession().setAttribute("sessionAccount", user );
                request.getSession().setAttribute("skin", user.getSkin() );

                response.sendRedirect(isPoupMode ? "/main_gw.jsp" : "/common3/main.html");

                logger.info("Login Success : "+id+" ("+request.getRemoteAddr()+")");
            } else {
                // On failure getSession() may create a session just to hold the message before the
                // redirect to /index.jsp.
                request.getSession().setAttribute("message", "Invalid ID or Password");
                logger.info("Login Failed : "+id+" ("+request.getRemoteAddr()+")");
                response.sendRedirect("/index.jsp");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }finally{
            writer.close();
        }
    }
    
    /**
     * Same checks as login, but answers with one JSON object of string values (success, message
     * and, on success, url) instead of redirecting.
     */
    private void login_v3(){
        boolean result = false;
        try {
            String id = request.getParameter("id");
            String password = request.getParameter("password");
            String ip = request.getRemoteAddr();

            // Boolean.valueOf gives true only for "true" in any case; null or any other value
            // gives false, unlike login's "popupMode" literal.
            boolean isPoupMode=Boolean.valueOf(request.getParameter("popupMode"));
            
            Map<String,String> r = new HashMap<String,String>();
           
            // A refused IP still produces a JSON body with success "false", and the message is
            // also stored in the session.
            if(!Config.validIp(ip)){
                request.getSession().setAttribute("message", "Your ip address is not permitted");
                
                r.put("message", "Your ip address is not permitted");
                r.put("success", "false");
                                
            }else {           
            
            result = Config.users.loginCheck(id, password);
            
            r.put("success", Boolean.toString(result));
            if(result) {
                // The old session is dropped only after a successful check, so a failed attempt
                // keeps the caller's existing session.
                HttpSession oldSession = request.getSession(false);
                if (oldSession != null) oldSession.invalidate();
            }
            
            if(result) {
                User user = Config.users.getUser(id);

                request.getSession().setAttribute("sessionAccount", user );
                request.getSession().setAttribute("skin", user.getSkin() );

               
                logger.info("Login Success : "+id+" ("+request.getRemoteAddr()+")");
               
                r.put("url", isPoupMode ? "/main_gw.jsp" : "/common3/main.html");
                r.put("message", "Login Success ");
                    
            } else {
               
                r.put("message", "Invalid ID or Password");  
            }
            
            }
            // Refused IP, failed and successful logins all reach this point and print one JSON
            // body; for example a failed check gives success "false" with message "Invalid ID or
            // Password".
            response.setContentType("application/json");
            
            writer.print(new Gson().toJson(r));
        }
        catch(Exception e){           
            logger.error(e,e);
        }finally{
            writer.close();
        }
    }

    private void logout()  throws IOException {

        // Removes every attribute one by one instead of invalidating, so the session object stays
        // alive but empty before the redirect to /index30.html.
        HttpSession session = request.getSession();
        Enumeration sessionVal = session.getAttributeNames();

        while( sessionVal.hasMoreElements() ){
            String sessionName = (String)sessionVal.nextElement();
            session.removeAttribute(sessionName);
        }
        response.sendRedirect("/index30.html");

        writer.close();
    }

    /**
     * Always sets the skin attribute from newUser, but replaces the session User only when one
     * exists and its id equals newUser's id; with no session User only the skin changes.
     */
    public static void reloadUserSession(HttpServletRequest request, User newUser)
    {
        Object obj = request.getSession().getAttribute("sessionAccount" );
        request.getSession().setAttribute("skin", newUser.getSkin() );

        if( obj == null )
        {
            return;
        }
        User sessionUser = (User)obj;
        if( sessionUser.getId().equals(newUser.getId()))
        {
            request.getSession().setAttribute("sessionAccount", newUser);
        }
    }

    private void changeMyUi()
    {
        // The plain-text body "1" marks success; the early return and any exception leave the body
        // empty.
        response.setContentType("text/plain;charset=utf-8");

        try{
            Object obj = request.getSession().getAttribute("sessionAccount" );
            if( obj == null ){
                return;
            }
            User sessionUser = (User)obj;

            String skin = request.getParameter("skin");
            // A missing or empty locale falls back to "en".
            String locale = StringUtil.isEmpty(request.getParameter("locale")) ? "en" : request.getParameter("locale");
            String xAxisScale = request.getParameter("xAxisScale");
            String systemTitle = request.getParameter("systemTitle");

            logger.info( sessionUser.getId()+
                    "### skin="+skin+"### english="+locale+"### xAxisScale="+xAxisScale+"### xAxisScale="+xAxisScale+"### systemTitle="+systemTitle);

            logger.info("skin="+skin);
            // Integer.parseInt throws on a missing or non-numeric xAxisScale, which happens before
            // any setter runs, so nothing is changed or saved.
            int scale = Integer.parseInt(xAxisScale);
            sessionUser.setSkin(skin);
            sessionUser.setLocale(locale);
            sessionUser.setXAxisScale(scale);
            sessionUser.setTitle(systemTitle);

            // 업무단:사용자 DB 갱신
            Config.users.updateUser(sessionUser);
            reloadUserSession(request, sessionUser);
            writer.print("1");
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    private void changeMyInfo()
    {
        response.setContentType("text/plain;charset=utf-8");

        try{
            Object obj = request.getSession().getAttribute("sessionAccount" );
            if( obj == null ){
                return;
            }
            User sessionUser = (User)obj;

            String changePassword    =  request.getParameter("changePassword");
            String oldPassword = request.getParameter("oldPassword");
            String newPassword1 = request.getParameter("newPassword1");
            String newPassword2 = request.getParameter("newPassword2");
            String name = request.getParameter("name");
            String mobileNumber = request.getParameter("mobileNumber");
            String email = request.getParameter("email");

            // "Y" selects the password branch; any other value, including none, updates name,
            // mobile number and email instead.
            if( "Y".equals(changePassword)){
                // The old password must equal the stored one, both new entries must match, and the
                // new one must be longer than two characters ("abc" passes, "ab" does not); a
                // failed rule returns with an empty body and nothing saved.
                if( !oldPassword.equals(sessionUser.getPassword())){
                    return;
                }
                if( !newPassword1.equals(newPassword2))
                {
                    return;
                }
                if(newPassword1.length() <= 2)
                {
                    return;
                }
                sessionUser.setPassword( newPassword1 );
            }else{
                sessionUser.setName(name);
                sessionUser.setMobileNumber(mobileNumber);
                sessionUser.setEmail(email);
            }
            // 업무단:사용자 DB 갱신
            Config.users.updateUser(sessionUser);
            reloadUserSession(request, sessionUser);
            writer.print("1");

        }catch(Exception e){
            logger.error(e,e);
        }
    }

    private void getMyLang()
    {
        response.setContentType("text/plain;charset=utf-8");

        try{
            // Without a session User the body is Config.defaultLang; with one it is "eng" or "kor"
            // according to isEnglish().
            Object obj = request.getSession().getAttribute("sessionAccount" );
            if( obj == null ){
                writer.print(Config.defaultLang);
            }

            if( obj != null )
            {
                User sessionUser = (User)obj;

                writer.print( sessionUser.isEnglish() ? "eng" : "kor" );
            }

        }catch(Exception e){
        }
    }
}
