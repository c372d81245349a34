/*
 * Wraps one remote prediction as a Runnable and keeps its result for getRemoteResult, which
 * returns null until run has finished.
 */
package com.dorvovo.core;

import com.dorvovo.utils.Predict;

import java.util.List;
import java.util.Set;

class AsyncPredictRunable implements Runnable {
	PredictContext predictContext;
	String         remainingText;  // 剩余文本
	String         UUID;
	List<String>   existProposals;

	Set<String> preferredTypes;

	String aixEndpoint;

	private Predict.PredictResult remoteResult;

	public Predict.PredictResult getRemoteResult (){
		return remoteResult;
	}

	public AsyncPredictRunable(PredictContext predictContext, String remainingText, String UUID,
							   List<String> existProposals, Set<String> preferredTypes, String aixEndpoint){
		this.predictContext  = predictContext;
		this.remainingText   = remainingText;
		this.UUID            = UUID;
		this.existProposals  = existProposals;
		this.preferredTypes  = preferredTypes;
		this.aixEndpoint     = aixEndpoint;
	}

	@Override
	public void run() {
		remoteResult = API.predict(true, predictContext, remainingText, UUID, aixEndpoint, existProposals, preferredTypes);
		// A null result counts as a failure: the shared API counter rises and the check timeout
		// doubles, so three failures from 10,000 reach 80,000, and any success resets both.
		if (remoteResult != null){
			API.remoteBadCount = 0;
			API.checkTimeout   = 10_000L;
		}else{
			// A negative count is reset first, so the next failure is counted as 1.
			if (API.remoteBadCount < 0) {
				API.remoteBadCount = 0;
			}
			API.remoteBadCount++;
			API.checkTimeout *= 2L;
			API.lastFailedTime = System.currentTimeMillis();
		}
	}
}
