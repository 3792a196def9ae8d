/*
 * Reacts to each phase of a phone call (ringing, answered incoming, outgoing start, ended and
 * missed) by recording it in the app's database and by showing or closing floating overlay
 * windows. Facts about the current call live in public static fields shared by all callbacks.
 * onRinging and onOutgoingCallStarted resolve the number to contact id, row id and name through
 * getContactInfromation, and the ended and missed callbacks later read those fields to save a
 * status. Ended and missed calls broadcast "oblerex.updatecall" with status "yes", close
 * SimpleWindow, and after a 2-second delay read the newest call log row to store a duration or the
 * ringer mode. A ringing call from a blocked contact or number is ended through the hidden
 * ITelephony interface, and overlays appear only when their preference is on and overlay drawing
 * is allowed.
 */
package oblerex.callescape.receiver;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import oblerex.callescape.db.DataBaseHolder;
import oblerex.callescape.oncall.MultiWindow;
import oblerex.callescape.oncall.SimpleWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wei.mark.standout.StandOutWindow;

public class PhoneCallStateRecorder extends PhoneCallState {
 static final String TAG = "[CELNETMON-PCSR]";
  /**
   * Set to 1 when an incoming call is answered or an outgoing call starts, and back to 0 when
   * either ends; ringing and missed calls leave it unchanged.
   */
  public static int call_state = 0;
  public static String nbr = "Null";
  /**
   * Label of the last phase seen: "Ringing", "Incoming", "Outgoing" or "Missed"; the ended and
   * missed callbacks pass it to the database as the status.
   */
  public static String state = "";
  public static String numero="";
  /**
   * Set true while ringing and false by the ended, missed and outgoing-start callbacks; an
   * answered incoming call leaves it as it was.
   */
  public static boolean isclosed=false;
  public static String name="";
  /**
   * contactid and rawid hold the last lookup result and are null when the number matched no
   * contact, which makes every SaveStatus call below skip.
   */
  public static String contactid="";
  public static String rawid="";
  /**
   * Built as "incomming_" or "outgoing_" plus both ids; for an unknown number the ids are null,
   * giving for example "outgoing_null_null".
   */
  public static String seed = "";
  /**
   * Every callback sets this to true, and nothing in this class resets it.
   */
  public static boolean isCallstatechange=false;
  public static boolean isnoteopenfrommulti=false;
  public static boolean isringing=false;
  public static boolean CallIsBlocked=false;
  public static boolean isCallFromLogs=false;
  /**
   * Milliseconds between start and end; for example, a start of 10:00:00.000 and an end of
   * 10:00:07.500 give 7500.
   */
  public static long duration;
  /**
   * Duration in seconds, as text from the call log, written by the delayed task in
   * onOutgoingCallEnded.
   */
  public static String OutgoingCallDuration=null;
  /**
   * Reloaded in each callback that reads a setting.
   */
  SharedPreferences prefs;

  @Override
  protected void onIncomingCallStarted(Context ctx, String number, Date start) {

    // Status "no" in the broadcast marks a call as in progress, against the "yes" sent when a call
    // ends or is missed.
    call_state=1;
    isCallstatechange=true;
    isringing=false;

    try {
      Intent intent2 = new Intent("oblerex.updatecall");
      Bundle b = new Bundle();
      b.putString("status", "no");
      intent2.putExtras(b);
      ctx.sendBroadcast(intent2);
    }catch (Exception e){}
  }

  @Override
  protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {

    call_state=0;

    isCallstatechange=true;
    isringing=false;

    prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);

    // A key that was never saved counts as on.
    boolean service_activation_after = prefs.getBoolean("service_activation_after", true);

    state="Incoming";
    numero=number;
    duration=end.getTime()-start.getTime();

    // The ids come from the onRinging lookup for this same call.
    if(contactid!=null && rawid!=null){

      SaveStatus(ctx,contactid,rawid,state,numero);
    }

    isclosed=false;

    try {
      Intent intent2 = new Intent("oblerex.updatecall");
      Bundle b = new Bundle();
      b.putString("status", "yes");
      intent2.putExtras(b);
      ctx.sendBroadcast(intent2);

      // Removes the ringing overlay that onRinging may have shown.
      StandOutWindow.closeAll(ctx, SimpleWindow.class);
      SimpleWindow.cancelhandler();

      if (service_activation_after && checkpermissionfloat(ctx)){
      }

      // Set after every ended or missed call.
      isnoteopenfrommulti = true;

    }catch (Exception e){}
  }

  @Override
  protected void onOutgoingCallStarted(Context ctx, String number, Date start) {

    prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
    boolean service_activation = prefs.getBoolean("service_activation", true);
    isringing=false;
    call_state=1;
    isclosed=false;
    isCallstatechange=true;
    numero=number;

    // The returned array always has four slots, so indexing is safe; its slots are null when no
    // contact matches.
    String[] contactinformation = getContactInfromation(ctx,number);
    name = contactinformation[2];
    contactid = contactinformation[0];
    rawid = contactinformation[1];

    seed="outgoing_"+contactid+"_"+rawid;

    if (service_activation && checkpermissionfloat(ctx)){

      StandOutWindow.show(ctx, SimpleWindow.class, StandOutWindow.DEFAULT_ID);
    }
  }

  @Override
  protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {

    call_state=0;
    isCallstatechange=true;
    isringing=false;

    prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);

    boolean service_activation_after = prefs.getBoolean("service_activation_after", true);

    state="Outgoing";
    numero=number;
    duration=end.getTime()-start.getTime();
    // These stay null unless both ids are known, so the delayed save below is skipped for numbers
    // that are not contacts.
    String mycontactid = null;
    String myrawid = null;

    if(contactid!=null && rawid!=null){

      SaveStatus(ctx,contactid,rawid,state,numero);
      mycontactid = contactid;
      myrawid = rawid;
    }

    // The static contactid, rawid, state and numero can be overwritten by a new ringing or
    // outgoing call before the delayed runnable runs, so they are captured here.
    final String finalMycontactid = mycontactid;
    final String finalMyrawid = myrawid;
    final String finalState = state;
    final String finalNumero = numero;
    // The Handler posts to the calling thread's Looper. The 2000 ms wait runs the call log read
    // after the call ends, so the newest row read is meant to be this call's.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {

        // Null without READ_CALL_LOG permission or when the query fails; both slots are null when
        // the log is empty.
        String[] callloginfo = InsertCallduration(ctx);
        if (callloginfo != null){
          OutgoingCallDuration = callloginfo[1];

          if(finalMycontactid!=null && finalMyrawid !=null){

            SaveStatusForOut(ctx, finalMycontactid,finalMyrawid,finalState,finalNumero, OutgoingCallDuration);
          }

          // DURATION is in whole seconds. The multi window opens only when the outgoing call
          // lasted 0 seconds; an empty call log or a row without a duration opens nothing.
          int callduration = OutgoingCallDuration == null ? -1 : Integer.parseInt(OutgoingCallDuration);

          if (service_activation_after && checkpermissionfloat(ctx) && callduration==0){

            StandOutWindow.show(ctx, MultiWindow.class, StandOutWindow.DEFAULT_ID);
          }
        }
      };
    }, 2000);

    isclosed=false;
    try {
      Intent intent2 = new Intent("oblerex.updatecall");
      Bundle b = new Bundle();
      b.putString("status", "yes");
      intent2.putExtras(b);
      ctx.sendBroadcast(intent2);

      StandOutWindow.closeAll(ctx, SimpleWindow.class);
      SimpleWindow.cancelhandler();

      isnoteopenfrommulti = true;

    }catch (Exception e){}
  }

  @Override
  protected void onMissedCall(Context ctx, String number, Date start, Date end) {

    isCallstatechange=true;
    isringing=false;

    prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);

    boolean service_activation_after = prefs.getBoolean("service_activation_after", true);

    state="Missed";
    numero=number;
    // The same duration is stored later by InsertCallLog in its timestamp argument.
    duration=end.getTime()-start.getTime();

    if(contactid!=null && rawid!=null){

      SaveStatus(ctx,contactid,rawid,state,numero);
    }

    // After the delay, the newest call log id is stored together with the current ringer mode and
    // this call's millisecond duration.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        String[] callloginfo = InsertCallduration(ctx);
        if (callloginfo!=null) {
          String callid = callloginfo[0];

          String ring = ringtone(ctx);

          InsertCallLog(ctx, callid, ring, duration);
        }
      };
    }, 2000);

    isclosed=false;
    try {
      Intent intent2 = new Intent("oblerex.updatecall");
      Bundle b = new Bundle();
      b.putString("status", "yes");
      intent2.putExtras(b);
      ctx.sendBroadcast(intent2);

      SimpleWindow.cancelhandler();
      StandOutWindow.closeAll(ctx, SimpleWindow.class);

      // CallIsBlocked is set by onRinging when the app itself ended the call, so no overlay is
      // shown for calls it rejected. It holds for that call only.
      if (service_activation_after && !CallIsBlocked && checkpermissionfloat(ctx)){

        StandOutWindow.show(ctx, MultiWindow.class, StandOutWindow.DEFAULT_ID);
      }
      // Cleared only after the check, so a rejected call suppresses only its own missed-call
      // overlay.
      CallIsBlocked=false;
      isnoteopenfrommulti = true;

    }catch (Exception e){}
  }

  @Override
  protected void onRinging(Context ctx, String number, Date start) {

    prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
    boolean service_activation = prefs.getBoolean("service_activation", true);

    // isclosed is true only during this phase.
    isringing=true;
    state="Ringing";
    isclosed=true;
    isCallstatechange=true;
    numero=number;
    DataBaseHolder dataBaseHolder = new DataBaseHolder();

    String[] contactinformation = getContactInfromation(ctx,number);
    name = contactinformation[2];
    contactid = contactinformation[0];
    rawid = contactinformation[1];
    // The lookup result stays in the static fields until the ended or missed callback reads it.
    seed="incomming_"+contactid+"_"+rawid;

    // A known contact is checked against the block list by contact id and row id; otherwise the
    // raw number is checked. A null number with no contact does nothing.
    if (contactid != null && rawid != null){

      if (dataBaseHolder.queryblocked(ctx,contactid,rawid)){

        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
          try {

            // End the call through the hidden ITelephony interface
            Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
            // CallIsBlocked is set only if endCall returns without throwing.
            telephonyService.endCall();
            CallIsBlocked = true;

          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          } catch (NoSuchMethodException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          } catch (RemoteException e) {
            e.printStackTrace();
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          }catch (RuntimeException ex){

            ex.printStackTrace();

          }
        }

      }
      else if(service_activation && checkpermissionfloat(ctx)){

        StandOutWindow.show(ctx, SimpleWindow.class, StandOutWindow.DEFAULT_ID);

      }
    }
    else if (number != null){

      // Number-based block list check, used when the number matched no contact.
      if (dataBaseHolder.queryBlock(ctx,number)){

        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
          try {

            Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
            telephonyService.endCall();
            CallIsBlocked = true;

          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          } catch (NoSuchMethodException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          } catch (RemoteException e) {
            e.printStackTrace();
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          }catch (RuntimeException ex){

            ex.printStackTrace();

          }
        }
      }
      else if(service_activation && checkpermissionfloat(ctx)){
        StandOutWindow.show(ctx, SimpleWindow.class, StandOutWindow.DEFAULT_ID);
      }
    }
  }

  /**
   * Two-step contact lookup. PhoneLookup first gives the stored form and normalized form of the
   * number, and then the Phone table is searched for any of five forms. The result is {CONTACT_ID,
   * Phone _ID, DISPLAY_NAME, NUMBER} from the first matching row; all slots stay null when nothing
   * matches or a query throws.
   */
  public String[] getContactInfromation (Context context, String num){

    String number1 = num;
    String e164_number = num;

    // Uri.encode keeps characters such as '+' and spaces from breaking the path segment.
    Uri loockupuri  = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));

    String[] projection1 = {ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup.NORMALIZED_NUMBER};

    try {
      Cursor c = context.getContentResolver().query(loockupuri,
              projection1, null, null, null);

      if (c != null) {
        // Only the first PhoneLookup row is used; with no row, number1 and e164_number stay equal
        // to num.
        if ( c.moveToFirst() ) {
          number1=c.getString( 0);
          // A number with no normalized form keeps num, since a null argument fails the query.
          if(c.getString(1)!=null) e164_number=c.getString(1);
        }
        c.close();
      }
    }catch (Exception e){}

    ContentResolver resolver = context.getContentResolver();
    String number = "";

    if (num != null) {
      try {
        // Keeps digits only; for example, "+33 6 12-34" becomes "3361234".
        number = num.replaceAll("[^0-9]", "");
      } catch (Exception e) {
      }
    }

    String autrenum = "";

  Cursor cur = null;
  String results[] = new String[4];

    try {
      if(number.length()>4){
         // Inserts a dash after the fourth digit; for example, "3361234" becomes "3361-234". With
         // four digits or fewer, autrenum stays "".
         autrenum = number.substring(0, 4)+"-"+number.substring(4,number.length());
      }

      String[] projection = new String[]{
              ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
              ContactsContract.CommonDataKinds.Phone._ID,
              ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
              ContactsContract.CommonDataKinds.Phone.NUMBER,
              ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER};

      String selection = ContactsContract.CommonDataKinds.Phone.NUMBER+" = ? OR "+
              ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER+" = ? OR " +
              ContactsContract.CommonDataKinds.Phone.NUMBER+" = ? OR " +
              ContactsContract.CommonDataKinds.Phone.NUMBER+" = ? OR " +
              ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER+" = ?";

      // Matched in order: num against NUMBER and NORMALIZED_NUMBER, then the dashed form, the
      // PhoneLookup number and the normalized form.
      String[] whereParameters = new String[]{num,num,autrenum,number1,e164_number};

       cur = resolver.query(
              ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, whereParameters, null);

    }catch (Exception e){}

    if (cur != null){

      // The break means only the first matching row fills results.
      while(cur.moveToNext()) {
        long id = cur.getLong(0);
        long idr = cur.getLong(1);
        String name = cur.getString(2);
        String phone = cur.getString(3);

          results[0]=Long.toString(id);
          results[1]=Long.toString(idr);
          results[2]=name;
          results[3]=phone;

        break;
    }
      cur.close();
    }

    return results;
  }


  /**
   * Stores a call status row; any database error is dropped, so the callback goes on.
   */
  public void SaveStatus(Context context, String mycontactid, String raw_id, String status, String mynumero){

    DataBaseHolder dataBaseHolder = new DataBaseHolder();
    try {
      dataBaseHolder.insert(context, mycontactid, raw_id,status,mynumero);
    }catch (Exception e){}
  }

  /**
   * Like SaveStatus, but also stores the call log duration in seconds as text.
   */
  public void SaveStatusForOut(Context context, String mycontactid, String raw_id, String status, String mynumero, String duration) {


    DataBaseHolder dataBaseHolder = new DataBaseHolder();
    try {
      dataBaseHolder.insertWithDuration(context, mycontactid, raw_id, status, mynumero, duration);
    }
    catch (Exception e){}
  }

  /**
   * Returns {_ID, DURATION} of the newest call log row as strings, or null when permission is
   * missing or the cursor is null.
   */
  public String[] InsertCallduration(Context context){

    String[] callloginfo = null;

    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
    }else {

      Cursor cursor;

      try {

        // The sort string orders rows newest first and appends limit 1. Because the loop
        // overwrites on each row, it keeps the last row it reads.
        cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, null,  null,"date DESC limit 1;");

        if(cursor !=null) {

          Log.e("the cursor", "cur = " + cursor);
          int id = cursor.getColumnIndex(CallLog.Calls._ID);
          int duration_id = cursor.getColumnIndex(CallLog.Calls.DURATION);
          callloginfo = new String[2];

          while (cursor.moveToNext()) {

            callloginfo[0] = cursor.getString(id);
            callloginfo[1] = cursor.getString(duration_id);

            Log.e("the cursor", "cur = " + callloginfo[0] + " " + callloginfo[1] + " " + cursor.getPosition());

          }
          cursor.close();
        }else {
          Log.e("the cursor", "cur is null " );
        }
      }catch (Exception e) {
      }
    }
    return callloginfo;
  }

  /**
   * Stores the call log id, ringer label and duration; errors are dropped.
   */
  public void InsertCallLog(Context context, String calllogid, String ring, long timestamp){

    DataBaseHolder dataBaseHolder = new DataBaseHolder();
    try {
      dataBaseHolder.insertCallLog(context, calllogid, ring, timestamp);
    }catch (Exception e){}
  }

  /**
   * Maps the current ringer mode to "normal", "silent" or "vibrate"; any other mode gives "null".
   */
  public String ringtone(Context context) {

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    // 3 is no ringer mode, so a missing AudioManager yields "null"
    int thering = 3;

    String s ;
    if (audioManager != null) {
      thering = audioManager.getRingerMode();
    }

    switch (thering) {
      case AudioManager.RINGER_MODE_NORMAL:
        s = "normal";
        break;
      case AudioManager.RINGER_MODE_SILENT:
        s = "silent";
        break;
      case AudioManager.RINGER_MODE_VIBRATE:
        s = "vibrate";
        break;
      default:
        s = "null";
        break;
    }
    return s;
  }

  /**
   * Lists every phone number stored for one contact, without repeats, keeping each number as
   * stored.
   */
  public List<String> sreachforOthercontact(Context context, String contactid){

    Cursor cursor = context.getContentResolver().query(ContactsContract
            .CommonDataKinds.Phone.CONTENT_URI,
            null,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?",
            new String[]{contactid},null);

    List<String> numbers = new ArrayList<String>();

    Set<String> lastnum = new HashSet<>();

    if (cursor != null) {
      while (cursor.moveToNext()) {

        String thisnum=cursor.getString(cursor.getColumnIndex(ContactsContract
                .CommonDataKinds.Phone.NUMBER));

        // Duplicates are found by digits only: "+33 6 12" and "33612" count as one, and the first
        // form read is kept.
        if(thisnum!=null && !lastnum.contains(thisnum.replaceAll("[^0-9]", ""))){

          lastnum.add(thisnum.replaceAll("[^0-9]", ""));

          numbers.add(thisnum);
        }
      }
      cursor.close();
    }
    return numbers;
  }

  /**
   * Before API 23 there is no runtime overlay permission check, so the method returns true; from
   * API 23 on it reflects Settings.canDrawOverlays.
   */
  public boolean checkpermissionfloat(Context ctx) {

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

      if(!Settings.canDrawOverlays(ctx)){

        return false;
      }
    }
    return true;
  }
}
