/*
 * Loads the megjb native library when the application process is created, before any activity
 * starts.
 */
package gts.moc.full.cn.phone.egame;

import android.app.Application;

public class CmgameApplication  extends Application
{
    public void onCreate() {
        System.loadLibrary("megjb");
    }
}
