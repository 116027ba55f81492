package com.veltenia.ed.domain;

/**
 * The attribute set of the deprecated search answer; no member of it is read.
 */
public class AttributeSet {
}
