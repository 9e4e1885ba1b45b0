/*
 * A bare service that refuses binding and defines no other behaviour.
 */
package com.velnonia.mobilephoneclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NrtcService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
