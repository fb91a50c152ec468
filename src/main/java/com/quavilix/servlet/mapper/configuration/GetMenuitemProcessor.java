/*
 * Returns the raw text of a dashboard's menu.yaml. prepare must run first: it reads dashBoardName
 * and product from the request and rootPath from the context. It then builds
 * <rootPath>/config3/custom/<product lowercased>/<dashBoardName>/menu.yaml, rejects a path that
 * resolves outside the custom folder, and fails if the file is missing. execute then reads that
 * file through an Rx pipeline, puts its contents in the response's raw result and sets the status
 * to OK or ERROR.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.function.File2Lines;
import com.quavilix.servlet.frontend.function.LogFilter;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.ResultStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

public class GetMenuitemProcessor extends AbstractProcessor{
	private String dashBoardName;
	private File menuFile;

    public String getDashBoardName() {
        return dashBoardName;
    }

    public File getMenuFile() {
        return menuFile;
    }

    /**
     * Kept by prepare so that execute can copy the request id into the response.
     */
    private QuavilixRequestItem reqItem;

    @Override
	public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
		super.prepare(reqItem, loginuser, ctxParam);
		this.reqItem = reqItem;
		dashBoardName = (String) reqItem.getReqParam().get("dashBoardName");
		String rootPath = ctxParam.get("rootPath");
		String product = (String) reqItem.getReqParam().get("product");
		// Each required value is checked before use, so a missing one gives a named exception
		// rather than a NullPointerException at product.toLowerCase().
		if (dashBoardName==null){
			throw new Exception("'dashBoardName' parameter required!");
		}
		if (product==null){
			throw new Exception("'product' parameter required!");
		}
		if (rootPath==null){
			throw new Exception("'rootPath' parameter required!");
		}

        File customDir = new File(rootPath + File.separator + "config3"+File.separator+"custom");
        menuFile = new File(rootPath + File.separator + "config3"+File.separator+"custom"+
                File.separator + product.toLowerCase() +
                File.separator + dashBoardName + File.separator + "menu.yaml");
        // Canonical paths resolve ".." and links before comparing. For example, dashBoardName
        // "../../x" yields <root>/config3/x/menu.yaml, which is not under <root>/config3/custom
        // and is rejected here.
        if (!menuFile.getCanonicalFile().toPath().startsWith(customDir.getCanonicalFile().toPath())){
        	throw new Exception("'product' and 'dashBoardName' must name a folder under '"+customDir.getPath()+"'");
		}
        if (!menuFile.exists()){
        	throw new FileNotFoundException("'"+menuFile.getAbsolutePath()+"' file not found!");
		}
	}



    @Override
    public QuavilixResponseItem execute() {
        final QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());

		// With no scheduler, this chain runs on the calling thread, so the raw result and status
		// are already set when resItem is returned below.
		Observable.just(menuFile)
				.map(new LogFilter<>("FILE"))
				.map(new File2Lines())
				.map(new LogFilter<String>("CONTENTS"))
				.subscribe(new Subscriber<String>() {
					@Override
					public void onCompleted() {
						resItem.setStatus(ResultStatus.OK);
					}

					@Override
					public void onError(Throwable e) {
						resItem.setStatus(ResultStatus.ERROR);
					}

					@Override
					public void onNext(String s) {
						// map is one-to-one and just emits one File, so this runs once and the raw
						// result is the whole file text as one string.
						resItem.setRawResult(s);
					}
				})
		;

		return resItem;
    }
}
