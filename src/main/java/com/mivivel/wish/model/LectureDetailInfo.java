/*
 * Wraps a single LectureDetail under the video field.
 */
package com.mivivel.wish.model;

public class LectureDetailInfo {
    public LectureDetail video;
}
