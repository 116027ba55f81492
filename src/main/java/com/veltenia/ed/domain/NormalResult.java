package com.veltenia.ed.domain;

import com.veltenia.ed.domain.response.v15.NormalResultV15;

/**
 * One listing of a search answer; it holds the same data as NormalResultV15.
 */
public class NormalResult extends NormalResultV15 {
}
