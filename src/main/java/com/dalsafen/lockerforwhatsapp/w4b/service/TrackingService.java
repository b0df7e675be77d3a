/*
 * Reports an install to a remote endpoint when the incoming intent carries a "referrer" extra.
 * onHandleIntent starts a separate thread that fetches the advertising ID and builds a GET URL
 * from the referrer, device model, OS release, a random number, that ID and the manufacturer. It
 * logs the body of a 200 response. The finally block marks the install referrer as set in Prefs
 * whether or not the request succeeded. readStream and randomNumber are helpers for that request.
 */
package com.dalsafen.lockerforwhatsapp.w4b.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.lock.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class TrackingService extends IntentService {

    public TrackingService() {
        super(TrackingService.class.getName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            // Without the extra nothing happens and the flag in Prefs is left unchanged.
            if (intent.hasExtra("referrer")) {
                String referrerString = intent.getStringExtra("referrer");//Obtain referrer variable from Extras Bundle

                new Thread(new Runnable() {
                    public void run() {

                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            // Any failure here leaves adInfo null; the getId call below then
                            // throws, the catch logs it and no request is sent, though the finally
                            // block still sets the flag.
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        HttpsURLConnection httpsURLConnection = null;

                        try {

                            String advertisingId = adInfo.getId();
                            String deviceType = Build.MANUFACTURER;
                            // The referrer is spliced in raw, so it must already be in name=value
                            // form; only spaces across the whole URL are encoded, as %20.
                            String trackingUrl = ("https://www.installs.example/InstallTracking.aspx?productId=39&" + referrerString + "&device_name="+Build.MODEL+"&os_version="+android.os.Build.VERSION.RELEASE+"&random_number=" + randomNumber() + "&ad_id=" + advertisingId + "&device_type=" + deviceType).replaceAll(" ", "%20");

                            httpsURLConnection = (HttpsURLConnection) new URL(trackingUrl).openConnection();

                            // A redirect is not followed, so only a direct 200 response has its
                            // body read and logged.
                            httpsURLConnection.setInstanceFollowRedirects(false);

                            if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                                String jsonResponse = readStream(httpsURLConnection.getInputStream());
                                Log.e("response", jsonResponse);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (httpsURLConnection != null) {
                                httpsURLConnection.disconnect();
                            }
                            Prefs.setInstallReferrerSet(true);
                        }

                    }
                }).start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public long randomNumber() {
        Random rand = new Random();
        // nextDouble lies in [0,1), so results run from 0 to 1234566; for example, 0.5 gives
        // 617283.5, truncated to 617283.
        return (long) (rand.nextDouble() * 1234567L);
    }



    public final String readStream(InputStream inStream) {
        BufferedReader buffer = null;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            buffer = new BufferedReader(new InputStreamReader(inStream));
            String s = "";
            // readLine drops line terminators, so a multi-line body is joined without separators;
            // on an IOException the text read so far is returned.
            while ((s = buffer.readLine()) != null) {
                stringBuffer.append(s);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    // Closing the reader also closes the wrapped input stream.
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }

}
