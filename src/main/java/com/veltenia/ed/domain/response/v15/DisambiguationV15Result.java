package com.veltenia.ed.domain.response.v15;

import com.veltenia.ed.domain.DisambiguationResult;

/**
 * The disambiguation of a v15 result list; the same data as DisambiguationResult.
 */
public class DisambiguationV15Result extends DisambiguationResult {
}
