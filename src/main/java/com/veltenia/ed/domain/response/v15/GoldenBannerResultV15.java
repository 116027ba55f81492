package com.veltenia.ed.domain.response.v15;

import com.veltenia.ed.domain.GoldenBannerResult;

/**
 * A golden banner of a v15 result list; the same data as GoldenBannerResult.
 */
public class GoldenBannerResultV15 extends GoldenBannerResult {
}
