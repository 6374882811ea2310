/*
 * Holds one radio id as a string, the only column that DataBaseManager reads back from a table
 * row.
 */
package cn.evvetia.blc.radio.db;

public class RadioSource {
        private String  radio_id;


        public RadioSource(){

        }
        public RadioSource(String id){
            this.radio_id=id;
        }


        public String getRadio_id() {
            return radio_id;
        }

        public void setRadio_id(String radio_id) {
            this.radio_id = radio_id;
        }





}
