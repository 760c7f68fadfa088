package com.syvoria.screenfilter;

import android.os.Messenger;

/**
 * Interface between the app, SystemUI and the filter service living in the system server.
 */
interface IFilterService {
	void setupService(in Messenger msg, int clientUid);
	void connectToolbox(in Messenger msg);
	boolean isServiceSetup();
	char getEnabledState();
	char getFilterTransparency();
	int getFilterColor();
	String getVersion();
	void connectClient(in Messenger msg);
	void switchDimFilter(boolean state);
	void changeTransparency(char alpha, boolean now);
	void resetTransparency(boolean now);
	void saveTransparency();
	void switchColorFilter(boolean state);
	void changeColor(int color, boolean now);
	void resetColor(boolean now);
	void saveColor();
	void changeSettings(int flags, int bgColor, int tintColor);
	void changeMinMaxRange(char min, char max);
}
