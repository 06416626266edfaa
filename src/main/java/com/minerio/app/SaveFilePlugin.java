/*
 * Lets the web app save text through the system document picker. save and pick both launch
 * ACTION_CREATE_DOCUMENT with the requested name and type and differ only in the callback they
 * name: onPicked writes the call's data at once, while onPickedUri resolves with the URI so write
 * can fill it later. Each write runs on a new thread, streams the text as UTF-8 in 65,536-char
 * slices, and on any failure tries to delete the document and passes a message to call.reject.
 */
package com.minerio.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import androidx.activity.result.ActivityResult;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Native file save through the system document picker
 * (ACTION_CREATE_DOCUMENT). `save` lets the user pick a destination and
 * writes the data to it in one go; `pick` only returns the chosen content://
 * URI, which `write` can later write to without showing a dialog.
 */
@CapacitorPlugin(name = "SaveFile")
public class SaveFilePlugin extends Plugin {

  @PluginMethod
  public void save(PluginCall call) {
    String name = call.getString("name", null);
    String data = call.getString("data", null);
    // An empty data string passes this check, while a null or empty name does not; the data is not
    // kept here but read again from the call in onPicked.
    if (name == null || name.isEmpty() || data == null) {
      call.reject("name and data are required.", null, null);
      return;
    }

    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    // Without a mimeType option the type defaults to application/json; EXTRA_TITLE only suggests
    // the name, and the user can change it in the picker.
    intent.setType(call.getString("mimeType", "application/json"));
    intent.putExtra(Intent.EXTRA_TITLE, name);
    // "onPicked" names the @ActivityCallback method that later receives both this call and the
    // picker result.
    startActivityForResult(call, intent, "onPicked");
  }

  /**
   * Opens the system picker for a new file and returns its content:// URI
   * via the `uri` key (null if cancelled), before anything is written, so a
   * caller can write to the destination later without re-triggering the
   * dialog.
   */
  @PluginMethod
  public void pick(PluginCall call) {
    String name = call.getString("name", null);
    if (name == null || name.isEmpty()) {
      call.reject("name is required.", null, null);
      return;
    }

    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType(call.getString("mimeType", "application/json"));
    intent.putExtra(Intent.EXTRA_TITLE, name);
    startActivityForResult(call, intent, "onPickedUri");
  }

  /**
   * Writes to a content:// URI previously obtained from `pick`, without any
   * system dialog.
   */
  @PluginMethod
  public void write(PluginCall call) {
    String uriString = call.getString("uri", null);
    String data = call.getString("data", null);
    // Unlike save, an empty data string is accepted here and produces an empty file, since the
    // stream is opened with "wt".
    if (uriString == null || data == null) {
      call.reject("uri and data are required.", null, null);
      return;
    }

    // Uri.parse does not validate the string; a bad URI fails later in openOutputStream and ends
    // in the failure branch of writeFromCall.
    Uri uri = Uri.parse(uriString);
    // Keep the document I/O off the main thread.
    new Thread(() -> writeFromCall(uri, data, call)).start();
  }

  @ActivityCallback
  private void onPickedUri(PluginCall call, ActivityResult result) {
    // With no call there is nothing to answer, so the result is dropped.
    if (call == null) {
      return;
    }

    Intent data = result.getData();
    Uri uri = data != null ? data.getData() : null;
    JSObject ret = new JSObject();
    // A uri value is set only when result.getResultCode() equals RESULT_OK and result.getData() carries a URI; otherwise
    // the call still resolves, with uri null, so callers must check for it.
    ret.put("uri", result.getResultCode() == Activity.RESULT_OK && uri != null ? uri.toString() : null);
    call.resolve(ret);
  }

  @ActivityCallback
  private void onPicked(PluginCall call, ActivityResult result) {
    if (call == null) {
      return;
    }

    Intent data = result.getData();
    Uri uri = data != null ? data.getData() : null;
    if (result.getResultCode() != Activity.RESULT_OK || uri == null) {
      // User backed out of the picker: resolve normally with saved = false
      // rather than rejecting.
      JSObject ret = new JSObject();
      ret.put("saved", false);
      call.resolve(ret);
      return;
    }

    // save has already required data, so this reads the same string the caller passed when the
    // picker opened.
    String payload = call.getString("data", "");
    new Thread(() -> writeOnPicked(uri, payload, call)).start();
  }

  private void writeOnPicked(Uri uri, String data, PluginCall call) {
    // "wt" opens for writing and truncates, so no old bytes remain past the end of the new text.
    try (OutputStream stream = getContext().getContentResolver().openOutputStream(uri, "wt")) {
      if (stream == null) {
        throw new IOException("No output stream.");
      }
      Writer writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8), 64 * 1024);
      // Slices are counted in chars, not bytes; for 150,000 chars the loop writes 65,536, 65,536
      // and then 18,928.
      for (int offset = 0; offset < data.length(); offset += 64 * 1024) {
        int length = Math.min(64 * 1024, data.length() - offset);
        writer.write(data, offset, length);
      }
      // Pushes the buffered text into the stream before try-with-resources closes it; the writer
      // itself is never closed, only the stream.
      writer.flush();
    } catch (Throwable ignored) {
      // Clean up a partially-written document before reporting the failure,
      // same as the other variant below.
      try {
        DocumentsContract.deleteDocument(getContext().getContentResolver(), uri);
      } catch (Throwable ignoredCleanup) {}
      call.reject("Could not write the file.", null, null);
      return;
    }

    JSObject ret = new JSObject();
    ret.put("saved", true);
    call.resolve(ret);
  }

  /**
   * Same steps as writeOnPicked, reached from write; on failure it tries to delete the document at
   * the URI, so a failed write can remove the file that pick created.
   */
  private void writeFromCall(Uri uri, String data, PluginCall call) {
    try (OutputStream stream = getContext().getContentResolver().openOutputStream(uri, "wt")) {
      if (stream == null) {
        throw new IOException("No output stream.");
      }
      Writer writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8), 64 * 1024);
      for (int offset = 0; offset < data.length(); offset += 64 * 1024) {
        int length = Math.min(64 * 1024, data.length() - offset);
        writer.write(data, offset, length);
      }
      writer.flush();
    } catch (Throwable ignored) {
      try {
        DocumentsContract.deleteDocument(getContext().getContentResolver(), uri);
      } catch (Throwable ignoredCleanup) {}
      call.reject("Could not write the file.", null, null);
      return;
    }

    JSObject ret = new JSObject();
    ret.put("saved", true);
    call.resolve(ret);
  }
}
