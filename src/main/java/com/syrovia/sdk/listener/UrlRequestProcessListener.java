package com.syrovia.sdk.listener;

import com.syrovia.sdk.vo.ResponseVo;

/**
 * onProcess runs before a request; finish when the answer's code is 0, else error.
 */
public interface UrlRequestProcessListener {
	void onProcess();

	void finish(ResponseVo responseVo);

	void error(ResponseVo responseVo);
}
