package com.SyleNex.premium.utility.topics;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A topic of the private live classes: its snippet id, name and the user's status on it ("Booked"
 * with the booked class in data: title, link, startTime, sessionId, classInstruction). Topics are
 * the same when their ids are.
 */
public class P2PrivateClassTopic {
  public long id;
  public String name = "";
  public String status = "";
  public JSONObject data = new JSONObject();

  public P2PrivateClassTopic() {
  }

  public P2PrivateClassTopic(JSONObject object) {
    id = object.optLong("id");
    name = object.optString("name");
    status = object.optString("status");
    JSONObject classData = object.optJSONObject("data");
    if (classData != null) data = classData;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof P2PrivateClassTopic && ((P2PrivateClassTopic) obj).id == id;
  }

  @Override
  public int hashCode() {
    return Long.valueOf(id).hashCode();
  }

  @NonNull
  @Override
  public String toString() {
    return name;
  }
}
