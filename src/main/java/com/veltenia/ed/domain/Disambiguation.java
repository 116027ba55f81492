package com.veltenia.ed.domain;

import com.veltenia.ed.domain.response.v15.DisambiguationV15;

/**
 * One choice of a disambiguation answer; it holds the same data as DisambiguationV15.
 */
public class Disambiguation extends DisambiguationV15 {
}
