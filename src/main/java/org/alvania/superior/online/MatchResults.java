/*
 * Keeps a list of match results and mirrors it to the "match-results" preferences as one JSON
 * array under the key json, so the list survives a restart. initialize must run first, because it
 * opens the preferences and loads what was saved. Each add or remove then rewrites the whole
 * array.
 */
package org.alvania.superior.online;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.util.UUID;

import org.alvania.superior.net.NetCommon;
import org.alvania.superior.utils.Tools;

// MatchResults -- caches results and then processes them
public class MatchResults {
	
    private static Preferences matchPrefs;
    private static final String jsonKey = "json";
    private static Array<NetCommon.MatchResult> matchResults = new Array<NetCommon.MatchResult>();

    public static void initialize() {
        matchPrefs = Tools.getPreferences("match-results");
        loadMatchResults();
    }

    public static void addResult(NetCommon.MatchResult result) {
        // Overwrites any matchId the caller set with a fresh random UUID; equals and removal later
        // match on this id.
        result.matchId = UUID.randomUUID().toString();
        matchResults.add(result);
        saveMatchResults();
    }

    private static void saveMatchResults() {
        NetCommon.MatchResult[] results = matchResults.toArray(NetCommon.MatchResult.class);
        String jsonString = Tools.JSON().toJson(results);
        matchPrefs.putString(jsonKey, jsonString);
        matchPrefs.flush();
    }

    // reports each cached match result
    public static void processResults() {
        // Only reports each result; entries stay cached until removeMatchResult is called for
        // them.
        for (int i = 0; i < matchResults.size; i++) {
            NetCommon.MatchResult result = matchResults.get(i);
            Tools.log.debug("PROCESS MATCH RESULT: " + result);
            Online.reportMatchResult(result);
        }
    }

    // removes from the in-memory array and saves the remainder to preferences
    public static void removeMatchResult(NetCommon.MatchResult result) {
        Tools.log.debug("Trying to remove match result from records: " + result);
        // With identity set to false, removeValue uses MatchResult.equals, so any instance with
        // the same matchId is removed.
        matchResults.removeValue(result, false);
        saveMatchResults();
    }

    private static void loadMatchResults() {
        String jsonString = matchPrefs.getString(jsonKey);
        // The clear below runs only after this check, so an early return keeps whatever is already
        // in memory.
        if (jsonString == null) return;
        Json json = Tools.JSON();
        matchResults.clear();
        NetCommon.MatchResult[] results = json.fromJson(NetCommon.MatchResult[].class, jsonString);
        if (results == null) return;
        for (int i = 0; i < results.length; i++) {
            matchResults.add(results[i]);
            
        }
    }



}
