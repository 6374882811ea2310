package cn.evvetia.starlib.onlinereader.manager;

/**
 * The player of the offline audio screen. playOfflineActivity only declares a field of this type
 * and never calls it.
 */
public class PlayerManager {
}
