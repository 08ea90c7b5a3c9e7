// Stand-in for the OliveApp face liveness SDK (com.oliveapp.face.livenessdetectorsdk): the frames a liveness
// check hands back; verificationPackage holds the bytes sent to the server for the face comparison.
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

public class LivenessDetectionFrames {
    public byte[] verificationPackage;
}
