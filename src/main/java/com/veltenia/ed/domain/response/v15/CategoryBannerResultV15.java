package com.veltenia.ed.domain.response.v15;

import com.veltenia.ed.domain.CategoryBannerResult;

/**
 * A category banner of a v15 result list; the same data as CategoryBannerResult.
 */
public class CategoryBannerResultV15 extends CategoryBannerResult {
}
