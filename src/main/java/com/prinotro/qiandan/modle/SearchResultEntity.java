/*
 * Declares an empty class with no fields or methods.
 */
package com.prinotro.qiandan.modle;

public class SearchResultEntity {
}
