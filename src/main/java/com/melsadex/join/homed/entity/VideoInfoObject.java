package com.melsadex.join.homed.entity;

/**
 * The video detail (media/video/get_info) as the typed API callbacks receive it; it has the same
 * layout as VideoDetail.
 */
public class VideoInfoObject extends VideoDetail {
}
