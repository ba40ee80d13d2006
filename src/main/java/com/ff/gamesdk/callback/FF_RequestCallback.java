package com.ff.gamesdk.callback;

import java.util.Map;

/**
 * 原始应答回调：map 为 code、msg、data（加密）三项，无应答时为 null（在主线程回调）
 */
public interface FF_RequestCallback {

	void callback(Map<?, ?> map);
}
