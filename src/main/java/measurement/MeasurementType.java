package measurement;

public enum MeasurementType {
   CORE,
   CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST
}
