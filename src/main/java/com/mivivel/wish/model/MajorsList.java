/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.mivivel.wish.model;

public class MajorsList
{
}
