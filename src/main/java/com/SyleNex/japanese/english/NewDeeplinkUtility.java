package com.SyleNex.japanese.english;

/**
 * Opens a link from inside the app (a tapped banner, card, notification or chat message): the
 * "url" extra is routed to its screen as DeepLinkingUtility routes web links; the other extras
 * (isCalledFromApp, notification details) only describe where the link came from.
 */
public class NewDeeplinkUtility extends DeepLinkingUtility {
}
