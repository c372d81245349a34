package com.dorvovo.core;

import com.dorvovo.lib.Preference;
import com.dorvovo.utils.HttpHelper;
import com.dorvovo.utils.LogUtils;
import com.dorvovo.utils.Pair;
import com.dorvovo.utils.Predict;
import com.dorvovo.utils.shims.function.Consumer;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Requests to the model server.
 */
public class API {
	/**
	 * Failed prediction requests in a row, the wait after the last failure before the next request,
	 * and when it failed. AsyncPredictRunable keeps them.
	 */
	static int remoteBadCount = 0;
	static long checkTimeout = 10_000L;
	static long lastFailedTime = 0;

	/**
	 * How long a proposal request waits for the server's prediction.
	 */
	static final long PREDICT_WAIT = 2_000L;

	/**
	 * Predictions for the code before the caret: a cached result for this prefix, else a cached
	 * result for an older prefix carried forward, else, unless the last failure is younger than
	 * checkTimeout, the server's answer, which is then cached. Null when there is none.
	 */
	public static Predict.PredictResult getPredictResult(PredictContext predictContext, String remainingText,
			List<String> existProposals, Set<String> preferredTypes) throws InterruptedException {
		PredictCache predictCache = PredictCache.getInstance();
		String prefix = predictContext.text;
		Predict.PredictResult result = predictCache.get(prefix);
		if (result != null) {
			return result;
		}
		synchronized (predictCache) {
			for (int i = predictCache.cache.size() - 1; i >= 0; i--) {
				Pair<String, Predict.PredictResult> pair = predictCache.cache.get(i);
				result = PredictCache.update(pair.getFirst(), prefix, pair.getSecond());
				if (result != null) {
					return result;
				}
			}
		}
		if (System.currentTimeMillis() - lastFailedTime < checkTimeout) {
			return null;
		}
		AsyncPredictRunable runable = new AsyncPredictRunable(predictContext, remainingText, Preference.getUUID(),
				existProposals, preferredTypes, Preference.getDefaultLocalEndpoint());
		Thread thread = new Thread(runable);
		thread.start();
		thread.join(PREDICT_WAIT);
		result = runable.getRemoteResult();
		if (result != null) {
			predictCache.put(prefix, result);
		}
		return result;
	}

	/**
	 * POSTs the context to {endpoint}predict. Returns the parsed answer, or null when the request or
	 * the parse fails, which is logged. remote is as AsyncPredictRunable passes it; it changes nothing here.
	 */
	static Predict.PredictResult predict(boolean remote, PredictContext predictContext, String remainingText, String UUID,
			String endpoint, List<String> existProposals, Set<String> preferredTypes) {
		if (!endpoint.endsWith("/")) {
			endpoint = endpoint + "/";
		}
		try {
			String response = HttpHelper.post(endpoint + "predict", new Consumer<HttpRequest>() {
				@Override
				public void apply(HttpRequest t) {
					Map<String, String> form = new HashMap<String, String>();
					form.put("text", predictContext.text);
					form.put("remainingText", remainingText);
					form.put("uuid", UUID);
					form.put("ext", predictContext.ext);
					form.put("fileid", predictContext.fileId);
					form.put("project", predictContext.project);
					form.put("existProposals", new Gson().toJson(existProposals));
					form.put("preferredTypes", new Gson().toJson(preferredTypes));
					t.form(form, "UTF-8");
				}
			});
			Predict.PredictResult result = new Gson().fromJson(response, Predict.PredictResult.class);
			if (result != null && result.longPredicts != null) {
				return result;
			}
			LogUtils.printlog("predict failed: " + response);
		} catch (URISyntaxException | JsonParseException e) {
			LogUtils.printlog("predict failed: " + e);
		}
		return null;
	}

	/**
	 * Fetches each file that the answer's "downloads" ask for, {"url", "path"}, in one scheduled
	 * Job. Returns that Job, or null when there is no answer or nothing to fetch.
	 */
	public static Job handleFileDownloads(JsonObject resp) {
		if (resp == null || !resp.has("downloads")) {
			return null;
		}
		JsonArray downloads = resp.getAsJsonArray("downloads");
		if (downloads.size() == 0) {
			return null;
		}
		Job job = new Job("download files") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					for (JsonElement download : downloads) {
						JsonObject d = download.getAsJsonObject();
						FileUtils.copyURLToFile(new URL(d.get("url").getAsString()), new File(d.get("path").getAsString()));
					}
				} catch (IOException e) {
					return new Status(IStatus.ERROR, "dorvoVo", e.toString(), e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		return job;
	}
}
