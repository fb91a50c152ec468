package com.quavilix.seculogic.service;

import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ProcessorFactory {
	static Logger logger = Logger.getLogger(ProcessorFactory.class);
	
	/**
	 * 서비스핸들러 팩토리
	 * 요청에 명시된 클래스 또는 파라메터에 명시된 "procClass" 로 접근
	 * @param reqItem
	 * @return 서비스핸들러
	 */
	public static AbstractProcessor getProcessor(User loginUser, QuavilixRequestItem reqItem, HashMap<String, String> ctxParam) throws Exception  {
	
		String className = reqItem.getProcClass();
		if (className == null) {
			className = (String)reqItem.getReqParam().get("procClass");
		}
		
		// 초기화 없이 로드한 뒤 AbstractProcessor 하위 클래스인지 확인하고 생성
		AbstractProcessor p = Class.forName(className, false, ProcessorFactory.class.getClassLoader())
				.asSubclass(AbstractProcessor.class).newInstance();
		p.prepare(reqItem, loginUser, ctxParam);
		
		return p;
	}
}
