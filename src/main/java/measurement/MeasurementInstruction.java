/*
 * Carries the settings for one measurement run: a name, the measurement it concerns, whether
 * results go to the database, two flags and a time. CoreMeasurement reads name and saveToDb when
 * it publishes.
 */
package measurement;

import measurement.api.Measurement;

public class MeasurementInstruction {
   public static MeasurementInstruction sLastInstance;
   public boolean isActive;
   public boolean isBackground = true;
   public Measurement measurement;
   public String name;
   public boolean saveToDb = true;
   public long time = -1L;

   /**
    * Copies every instance field and shares the same measurement reference; the static
    * sLastInstance is left unchanged.
    */
   public MeasurementInstruction(MeasurementInstruction other) {
      this.name = other.name;
      this.isActive = other.isActive;
      this.saveToDb = other.saveToDb;
      this.time = other.time;
      this.measurement = other.measurement;
      this.isBackground = other.isBackground;
   }

   /**
    * Leaves isActive false, isBackground true and time -1.
    */
   public MeasurementInstruction(String name, Measurement measurement, boolean saveToDb) {
      this.name = name;
      this.measurement = measurement;
      this.saveToDb = saveToDb;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("MeasurementInstruction{mMeasurement=");
      builder.append(this.measurement);
      builder.append(", mName='");
      builder.append(this.name);
      builder.append('\'');
      builder.append(", saveToDb=");
      builder.append(this.saveToDb);
      builder.append(", mTime=");
      builder.append(this.time);
      builder.append(", mIsBackground=");
      builder.append(this.isBackground);
      builder.append('}');
      return builder.toString();
   }
}
