/*
 * One-method callback that is handed a photo's position to open.
 */
package com.welsavo.namecarddesign;

public interface PhotoIndexListener
{
    void openPhotoDetail(int position);
}
