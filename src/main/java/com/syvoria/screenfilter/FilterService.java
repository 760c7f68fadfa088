/*
 * Holds the current filter settings inside the system server and relays each change between three
 * Messenger endpoints: the SystemUI filter, the SystemUI toolbox and the host app activity.
 * setupService must come first, because its first caller's Binder uid becomes the SystemUI uid and
 * the clientUid it passes becomes the app uid, and later calls are checked against one or both of
 * these. Change methods store the new value in the shared FilterSettings, then push the stored
 * value to the filter, the toolbox and the activity, in that order, as what/arg1/arg2 messages.
 * Hello and settings messages instead carry a full Bundle snapshot of FilterSettings.
 */
package com.syvoria.screenfilter;

import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.syvoria.screenfilter.util.FilterSettings;

import de.robv.android.xposed.XSharedPreferences;

/**
 * This class is the main interface between the app and the screen filters.
 * 
 * Only one instance of the host app and SystemUI is considered here.
 */
public class FilterService extends IFilterService.Stub {

	/**
	 * Shared state that every getter and outgoing message reads, so each change is stored here
	 * before it is sent.
	 */
	private FilterSettings              mSettings;
	/**
	 * Each may be null until its endpoint connects; both send helpers skip a null messenger, so
	 * messages meant for it are dropped.
	 */
	private Messenger                   mActivityMessenger, mFilterMessenger, mToolboxMessenger;
	/**
	 * -1 means not yet recorded; both are set together, only by the first setupService call.
	 */
	private int                         mSystemUIUid, mActivityUid;
	
	FilterService( XSharedPreferences prefs ) {
		mSettings = new FilterSettings();
		mSystemUIUid = mActivityUid = -1;

		// Get saved preferences or use defaults, make sure we have the correct range
		int min = prefs.getInt( Common.SETTING_MIN_TRANSPARENCY, Common.DEFAULT_MIN_TRANSPARENCY );
		int max = prefs.getInt( Common.SETTING_MAX_TRANSPARENCY, Common.DEFAULT_MAX_TRANSPARENCY );
		int alpha = prefs.getInt( Common.SETTING_TRANSPARENCY, Common.DEFAULT_TRANSPARENCY );
		mSettings.setColor( prefs.getInt( Common.SETTING_COLOR, Common.DEFAULT_COLOR ) );
		// The loaded color is also kept as the default that resetColor returns to.
		mSettings.setDefaultColor( mSettings.getColor() );
		mSettings.setToolboxVisible( prefs.getBoolean( Common.SETTING_TOOLBOX, Common.DEFAULT_TOOLBOX ) );
		mSettings.setToolboxHideInactive( prefs.getBoolean( Common.SETTING_TOOLBOX_HIDE, Common.DEFAULT_TOOLBOX_HIDE ) );
		mSettings.setToolboxTransparent( prefs.getBoolean( Common.SETTING_TOOLBOX_NO_BG, Common.DEFAULT_TOOLBOX_NO_BG ) );
		mSettings.setToolboxBGColor( prefs.getInt( Common.SETTING_TOOLBOX_BG, Common.DEFAULT_TOOLBOX_BG ) );
		mSettings.setToolboxTintActive( prefs.getBoolean( Common.SETTING_TOOLBOX_TINT_A, Common.DEFAULT_TOOLBOX_TINT_A ) );
		// Alpha channel ignored, the tint is always opaque
		int color = prefs.getInt( Common.SETTING_TOOLBOX_TINT, Common.DEFAULT_TOOLBOX_TINT ) | 0xFF000000;
		mSettings.setToolboxTintColor( color );
		mSettings.setNoHWButtonLight( prefs.getBoolean( Common.SETTING_NO_HWB_LIGHT, Common.DEFAULT_NO_HWB_LIGHT ) );
		// Clamps min into [TRANSPARENCY_LOWEST, 0xFF] so the char cast below cannot wrap; a saved
		// 2 becomes 5 and a saved 300 becomes 255.
		if ( min < Common.TRANSPARENCY_LOWEST ) {
			min = Common.TRANSPARENCY_LOWEST;
		} else if ( min > 0xFF ) {
			min = 0xFF;
		}
		mSettings.setMin( ( char ) min );
		// Keeps max in [min, 0xFF]; with min 50, a saved max of 40 becomes 50.
		if ( max < min ) {
			max = min;
		} else if ( max > 0xFF ) {
			max = 0xFF;
		}
		mSettings.setMax( ( char ) max );
		// Only the low byte of the saved alpha is kept, so 300 becomes 44; the value read back is
		// also stored as the default that resetTransparency returns to.
		mSettings.setTransparency( ( char ) ( alpha & 0xFF ) );
		mSettings.setDefaultTransparency( mSettings.getTransparency() );
	}

	@Override
	public void setupService( Messenger msg, int clientUid ) throws RemoteException {
		// The Binder uid of the caller is what gets checked; clientUid is only recorded as the
		// app's uid.
		int uid = Binder.getCallingUid();
		// Assuming first UID to call this method is SystemUI, second one is the app
		if ( mSystemUIUid == -1 ) {
			mSystemUIUid = uid;
			mActivityUid = clientUid;
		}
		// Security check
		if ( uid != mSystemUIUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		// A repeat call from the SystemUI uid replaces the filter messenger and gets a fresh hello
		// carrying the full settings bundle.
		mFilterMessenger = msg;
		sendMessageTo( mFilterMessenger, Common.MSG_FILTER_HELLO );
	}

	@Override
	public void connectToolbox( Messenger msg ) throws RemoteException {
		int uid = Binder.getCallingUid();
		// Security check
		if ( uid != mSystemUIUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		mToolboxMessenger = msg;
		// A null messenger marks the toolbox absent in the settings, and the hello is then skipped
		// because sendMessageTo ignores null.
		mSettings.setToolboxPresent( msg != null );
		sendMessageTo( mToolboxMessenger, Common.MSG_FILTER_HELLO );
	}

	@Override
	public boolean isServiceSetup() throws RemoteException {
		// True once setupService has recorded a client uid, provided that uid is not -1.
		return mActivityUid != -1;
	}

	@Override
	public char getEnabledState() throws RemoteException {
		return mSettings.getEnabledState();
	}

	@Override
	public char getFilterTransparency() throws RemoteException {
		return mSettings.getTransparency();
	}

	@Override
	public int getFilterColor() throws RemoteException {
		return mSettings.getColor();
	}

	@Override
	public String getVersion() throws RemoteException {
		return Common.VERSION_NAME;
	}

	@Override
	public void connectClient( Messenger msg ) throws RemoteException {
		int uid = Binder.getCallingUid();
		// Security check
		if ( uid != mActivityUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		// Replaces any earlier activity messenger; sendToActivity sets it back to null when a send
		// fails.
		mActivityMessenger = msg;
		sendMessageTo( mActivityMessenger, Common.MSG_FILTER_HELLO );
	}

	@Override
	public void switchDimFilter( boolean state ) throws RemoteException {
		int uid = Binder.getCallingUid();
		// Security check
		if ( uid != mActivityUid && uid != mSystemUIUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		// Only the dim setting changes here; the enabled state read back afterwards is what all
		// three receivers get in arg1.
		mSettings.setDimEnabled( state );
		char enabled = mSettings.getEnabledState();
		// A RemoteException from the filter or toolbox send propagates to the caller and skips the
		// sends after it; the activity send never throws.
		sendMessageTo( mFilterMessenger, Common.MSG_FILTER_SWITCH, enabled, Common.BUNDLE_VALUE_DISABLE );
		sendMessageTo( mToolboxMessenger, Common.MSG_FILTER_SWITCH, enabled, Common.BUNDLE_VALUE_DISABLE );
		sendToActivity( Common.MSG_FILTER_SWITCH, enabled, Common.BUNDLE_VALUE_DISABLE );
	}

	@Override
	public void changeTransparency( char alpha, boolean now ) throws RemoteException {
		int uid = Binder.getCallingUid();
		// Security check
		if ( uid != mActivityUid && uid != mSystemUIUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		// Store new transparency level
		char alp = mSettings.setTransparency( alpha );
		// Only the filter sees the caller's now flag in arg2 (ENABLE when true); the toolbox and
		// the activity always get DISABLE.
		sendMessageTo( mFilterMessenger, Common.MSG_FILTER_TRANSPARENCY, alp, now ? Common.BUNDLE_VALUE_ENABLE : Common.BUNDLE_VALUE_DISABLE );
		sendMessageTo( mToolboxMessenger, Common.MSG_FILTER_TRANSPARENCY, alp, Common.BUNDLE_VALUE_DISABLE );
		sendToActivity( Common.MSG_FILTER_TRANSPARENCY, alp, Common.BUNDLE_VALUE_DISABLE );
	}

	@Override
	public void resetTransparency( boolean now ) throws RemoteException {
		// Goes through changeTransparency, so the same uid check applies and all three receivers
		// are told.
		changeTransparency( mSettings.getDefaultTransparency(), now );
	}

	@Override
	public void saveTransparency() throws RemoteException {
		int uid = Binder.getCallingUid();
		// Only the app may save defaults, while SystemUI may still change the live values.
		if ( uid != mActivityUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		char alpha = mSettings.getTransparency();
		mSettings.setDefaultTransparency( alpha );
		// MSG_FILTER_DEFAULTS carries both defaults, transparency in arg1 and color in arg2;
		// saveColor sends the same layout.
		sendToActivity( Common.MSG_FILTER_DEFAULTS, alpha, mSettings.getDefaultColor() );
	}
	
	@Override
	public void switchColorFilter( boolean state ) throws RemoteException {
		int uid = Binder.getCallingUid();
		// Security check
		if ( uid != mActivityUid && uid != mSystemUIUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		// Same flow as switchDimFilter, but for the color filter setting.
		mSettings.setColorEnabled( state );
		char enabled = mSettings.getEnabledState();
		sendMessageTo( mFilterMessenger, Common.MSG_FILTER_SWITCH, enabled, Common.BUNDLE_VALUE_DISABLE );
		sendMessageTo( mToolboxMessenger, Common.MSG_FILTER_SWITCH, enabled, Common.BUNDLE_VALUE_DISABLE );
		sendToActivity( Common.MSG_FILTER_SWITCH, enabled, Common.BUNDLE_VALUE_DISABLE );
	}

	@Override
	public void changeColor( int color, boolean now ) throws RemoteException {
		int uid = Binder.getCallingUid();
		// Security check
		if ( uid != mActivityUid && uid != mSystemUIUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		// Store new color
		color = mSettings.setColor( color );
		sendMessageTo( mFilterMessenger, Common.MSG_FILTER_COLOR, color, now ? Common.BUNDLE_VALUE_ENABLE : Common.BUNDLE_VALUE_DISABLE );
		sendMessageTo( mToolboxMessenger, Common.MSG_FILTER_COLOR, color, Common.BUNDLE_VALUE_DISABLE );
		sendToActivity( Common.MSG_FILTER_COLOR, color, Common.BUNDLE_VALUE_DISABLE );
	}

	@Override
	public void resetColor( boolean now ) throws RemoteException {
		// Goes through changeColor, so its uid check and its three sends apply.
		changeColor( mSettings.getDefaultColor(), now );
	}

	@Override
	public void saveColor() throws RemoteException {
		int uid = Binder.getCallingUid();
		if ( uid != mActivityUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		int color = mSettings.getColor();
		mSettings.setDefaultColor( color );
		sendToActivity( Common.MSG_FILTER_DEFAULTS, mSettings.getDefaultTransparency(), color );
	}

	@Override
	public void changeSettings( int flags, int bgColor, int tintColor ) throws RemoteException {
		int uid = Binder.getCallingUid();
		// Security check
		if ( uid != mActivityUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		// Apply new settings
		mSettings.setToolboxVisible( ( flags & Common.FLAG_FILTER_TOOLBOX ) != 0 );
		mSettings.setToolboxHideInactive( ( flags & Common.FLAG_FILTER_TOOLBOX_HIDE ) != 0 );
		mSettings.setToolboxTransparent( ( flags & Common.FLAG_FILTER_TOOLBOX_BG ) == 0 );
		mSettings.setToolboxBGColor( bgColor );
		mSettings.setToolboxTintActive( ( flags & Common.FLAG_FILTER_TOOLBOX_TINT ) != 0 );
		// Alpha channel ignored
		mSettings.setToolboxTintColor( 0xFF000000 | tintColor );
		mSettings.setNoHWButtonLight( ( flags & Common.FLAG_FILTER_NO_HWB_LIGHT ) != 0 );
		// The toolbox gets the whole settings bundle, while the filter only gets the raw flags in
		// arg1.
		sendMessageTo( mToolboxMessenger, Common.MSG_FILTER_SETTINGS );
		sendMessageTo( mFilterMessenger, Common.MSG_FILTER_SETTINGS, flags, 0 );
	}

	@Override
	public void changeMinMaxRange(char min, char max) throws RemoteException {
		int uid = Binder.getCallingUid();
		// Security check
		if ( uid != mActivityUid ) {
			throw new SecurityException( "Access denied for uid " + uid );
		}
		// A real range can never be (1, 1), since min is raised to at least TRANSPARENCY_LOWEST
		// below, so this pair is free to act as a marker.
		if ( min == 1 && max == 1 ) {
			// min/max sent as ( 1, 1 ) means we've been asked to dump the toolbox view hierarchy
			sendMessageTo( mToolboxMessenger, Common.MSG_DUMP_VIEW );
		} else {
			// Read before the range changes so it can be tested against the new bounds.
			char transparency = mSettings.getTransparency();
			// Make sure we have a minimum of 5
			if ( min < Common.TRANSPARENCY_LOWEST ) {
				min = Common.TRANSPARENCY_LOWEST;
			}
			mSettings.setMin( min );
			// Make sure the maximum is never below the minimum
			if ( max < min ) {
				max = min;
			}
			mSettings.setMax( max );
			// If alpha is out of bounds, clamp it and apply new alpha to the filter
			if ( transparency < min || transparency > max ) {
				// Stores the current value again under the new range and broadcasts whatever
				// setTransparency returns; arg2 is DISABLE, as for changeTransparency with now
				// false.
				transparency = mSettings.setTransparency( transparency );
				sendMessageTo( mFilterMessenger, Common.MSG_FILTER_TRANSPARENCY, transparency, Common.BUNDLE_VALUE_DISABLE );
			}
			// Send min/max values and filter state to activity
			int flags = min << 24 | max << 16 | transparency << 8 | mSettings.getEnabledState();
			// The color travels in arg2 because arg1 is already full.
			sendToActivity( Common.MSG_FILTER_STATE, flags, mSettings.getColor() );
			// Send the same values to toolbox
			sendMessageTo( mToolboxMessenger, Common.MSG_FILTER_STATE, flags, mSettings.getColor() );
		}
	}

	/**
	 * Sends a Bundle snapshot of all settings instead of arg values; the bundle is sized from
	 * FilterSettings.getMembersNumber and filled by writeToBundle.
	 */
	private void sendMessageTo( Messenger msger, int type ) throws RemoteException {
		if ( msger != null ) {
			Message msg = Message.obtain();
			Bundle settings = new Bundle( FilterSettings.getMembersNumber() );
			mSettings.writeToBundle( settings );
			msg.setData( settings );
			msg.what = type;
			// A RemoteException here propagates to the caller and leaves the messenger field as it
			// is.
			msger.send( msg );
		}
	}
	
	/**
	 * Static because it only carries what, arg1 and arg2 and reads no settings.
	 */
	private static void sendMessageTo( Messenger msger, int type, int arg1, int arg2 ) throws RemoteException {
		if ( msger != null ) {
			Message msg = Message.obtain();
			msg.what = type;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msger.send( msg );
		}
	}

	/**
	 * Unlike sendMessageTo, failures never reach the caller: a failed send drops the activity
	 * messenger, so the app gets no further updates until connectClient is called again.
	 */
	private void sendToActivity( int what, int arg1, int arg2 ) {
		if ( mActivityMessenger != null ) {
			Message m = Message.obtain();
			m.what = what;
			m.arg1 = arg1;
			m.arg2 = arg2;
			try {
				mActivityMessenger.send( m );
			} catch ( RemoteException e ) {
				// Host app probably died
				mActivityMessenger = null;
			}
		}
	}
}
