package com.SyleNex.premium.utility.topics;

import java.util.ArrayList;

/** Told the private-class topics a P2PrivateClassTopicsFetcher got, or why it got none. */
public interface P2PrivateClassTopicsFetchListener {
  void onTopicsListFetchFinished(ArrayList<P2PrivateClassTopic> topics, int totalCount);

  void onTopicsListFetchFailed(String errorMessage);
}
