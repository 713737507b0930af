/*
 * Declares an empty data model type with no fields or methods.
 */
package com.pridera.categoryList;

public class CandidateDataModel {
}
