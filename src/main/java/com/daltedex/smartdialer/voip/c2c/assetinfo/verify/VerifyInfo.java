/*
 * A plain holder whose three public strings are read and written directly; it has no logic of its
 * own.
 */
package com.daltedex.smartdialer.voip.c2c.assetinfo.verify;

/**
 * The user's verified identity as stored (pref "user_id_verify", JSON): the MD5 of name and ID,
 * and both encrypted with the server's public key.
 */
public class VerifyInfo {
    public String infoHash;
    public String idEn;
    public String nameEn;
}
