/*
 * Carries one signed attestation string, which can only be written here, not read.
 */
package com.cylelix.shortvideoapp.model;

public class JWSRequest {
    private String signedAttestation;

    public void setSignedAttestation(String signedAttestation) {
        this.signedAttestation = signedAttestation;
    }
}
