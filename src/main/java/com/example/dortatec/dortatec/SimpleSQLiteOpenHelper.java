/*
 * Creates the app's local SQLite file, dortatec.db, and its full schema on first open.
 * SQLiteOpenHelper calls onCreate only when the file does not yet exist, and it runs it inside one
 * transaction, so a failing statement leaves no partial schema. It calls onUpgrade when the
 * version passed to the constructor rises. Many tables come in pairs, a main table and a tmp_ copy
 * with the same or nearly the same columns, and several tables get seed rows.
 */
package com.example.dortatec.dortatec;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {

        /**
         * This is version 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing installs
         * instead of onCreate.
         */
        SimpleSQLiteOpenHelper(Context context) {
            // El 1 es la version de la bbdd.
            super(context, "dortatec.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            /* TABLAS DE BBDD */
            
            db.execSQL("create table contacts_phone (" +
                    "_id integer primary key autoincrement," +
                    "email text)"
            );

            // One row per friend, with the profile photo stored inline as a BLOB and the interest
            // columns int_family to int_fun.
            db.execSQL("create table friends (" +
                    "_id integer primary key autoincrement," +
                    "no_friend text,email text,photo_profile BLOB, type_friend text,female text,cod_prov text," +
                    "int_family text," +
                    "int_work text," +
                    "int_society text," +
                    "int_health text," +
                    "int_fun text)"
            );

            // Same columns as friends.
            db.execSQL("create table tmp_friends (" +
                    "_id integer primary key autoincrement," +
                    "no_friend text,email text,photo_profile BLOB, type_friend text,female text,cod_prov text," +
                    "int_family text," +
                    "int_work text," +
                    "int_society text," +
                    "int_health text," +
                    "int_fun text)"
            );

            // in_active and flag_fast default to '0', and fx_create is declared numeric while most
            // other date columns here are text.
            db.execSQL("create table profile (" +
                    "_id integer primary key autoincrement," +
                    "androidid text, username text, email text, fx_naci text, localitation text, " +
                    "female text, fx_create numeric, phone_model text," +
                    "photo_profile_path text,photo_profile BLOB,phone_number text, sync_dwh integer, num_api text, no_prov text, in_active text default '0', " +
                    "flag_fast text default '0')"
            );

            /* Intereses del usuario */
            db.execSQL("create table cat_interest (" +
                    "_id integer primary key autoincrement," +
                    "family text,work text, society text,health text,fun text, sync_dwh integer )"
            );
            /* Registro inicial */
            db.execSQL("insert into cat_interest (family ,work , society ,health ,fun , sync_dwh) values ('-1','-1', '-1', '-1','-1', null)"
            );

            /* Encuesta de usuario */
            db.execSQL("create table quest_send (" +
                    "_id integer primary key autoincrement," +
                    "questid text,no_quest text,fx_create text,provs text,friends text, no_auto text,no_pais text," +
                    "nu_quest text,type_quest text,days_quest text,perso_quest text, sync_dwh integer, photo_quest BLOB )"
            );

            // Same columns as quest_send except photo_quest.
            db.execSQL("create table tmp_quest_send (" +
                    "_id integer primary key autoincrement," +
                    "questid text,no_quest text,fx_create text ,provs text,friends text, no_auto text,no_pais text," +
                    "nu_quest text,type_quest text,days_quest text,perso_quest text, sync_dwh integer )"
            );

            // Like quest_send, plus flg_soure, in_delete and in_drop_quest, with the last
            // defaulting to '0'.
            db.execSQL("create table quest_pdte (" +
                    "_id integer primary key autoincrement," +
                    "questid text,no_quest text,fx_create text,provs text,friends text, no_auto text,no_pais text," +
                    "nu_quest text,type_quest text,days_quest text,perso_quest text, flg_soure integer, sync_dwh integer, " +
                    "in_delete text, photo_quest BLOB, in_drop_quest text default '0')"
            );

            // Same columns as quest_send.
            db.execSQL("create table quest_recv (" +
                    "_id integer primary key autoincrement," +
                    "questid text,no_quest text,fx_create text,provs text,friends text, no_auto text,no_pais text," +
                    "nu_quest text,type_quest text,days_quest text,perso_quest text, sync_dwh integer, photo_quest BLOB )"
            );

            // One row per question, where askid numbers it within the survey given by questid and
            // up to four answer texts are stored.
            db.execSQL("create table quest_send_answ (" +
                    "_id integer primary key autoincrement," +
                    "questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text,sync_dwh integer )"
            );

            // Same as quest_send_answ without sync_dwh.
            db.execSQL("create table tmp_quest_send_answ (" +
                    "_id integer primary key autoincrement," +
                    "questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text )"
            );

            db.execSQL("create table quest_pdte_answ (" +
                    "_id integer primary key autoincrement," +
                    "questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text,sync_dwh integer )"
            );

            // Adds reply_answ and ind_veracity to the answer columns.
            db.execSQL("create table quest_recv_answ (" +
                    "_id integer primary key autoincrement," +
                    "questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text,reply_answ text,sync_dwh integer,ind_veracity text )"
            );

            // Same as quest_recv_answ without sync_dwh.
            db.execSQL("create table tmp_quest_recv_answ (" +
                    "_id integer primary key autoincrement," +
                    "questid text,askid numeric,no_ask text, answ_1 text,answ_2 text,answ_3 text,answ_4 text,reply_answ text, ind_veracity  text )"
            );

            // Seeded below with two rows, both with flag_news '0' and sync_dwh left null.
            db.execSQL("create table news (" +
                    "_id integer primary key autoincrement," +
                    "no_news text,url_act text,flag_news integer, sync_dwh integer )"
            );
            /* Noticia inicial 1 */
            db.execSQL("insert into news (" +
                    "no_news ,url_act, flag_news ) values ('¡¡Bienvenido a DortaTec!!','points_menu','0')"
            );
            /* Noticia inicial 2 */
            db.execSQL("insert into news (" +
                    "no_news ,url_act, flag_news ) values ('No olvides rellenar tus intereses en Perfil','.profileUser','0')"
            );

            // Seeded with a 500-point row, where date('now') stores the current UTC date as
            // YYYY-MM-DD and fx_modif stays null.
            db.execSQL("create table points (" +
                    "_id integer primary key autoincrement," +
                    "no_point text, nu_point numeric, fx_create text,fx_modif text,comment text)"
            );
            /* Puntos de bienvenida */
            db.execSQL("insert into points (" +
                    "no_point, nu_point,fx_create,comment) values ('Pack Puntos Bienvenida',500,date('now'),'Regalo registro')"
            );

            // flag_buy and in_drop_item default to '0'.
            db.execSQL("create table shop (" +
                    "_id integer primary key autoincrement," +
                    "cod_item text, no_item text,no_enterprise text, nu_price integer," +
                    "no_disc text, fx_finish text, disc_code text, disc_url text, flag_buy text default  '0'," +
                    "in_drop_item text default  '0'" +
                    ")"
            );

            // Every column here is text, including askid and porcentage.
            db.execSQL("create table tmp_answer_results (" +
                    "_id integer primary key autoincrement," +
                    "questid text,askid text,no_ask text,reply_answ text,users text,porcentage text)"
            );

            // Same columns as tmp_quest_send.
            db.execSQL("create table tmp_quest_fast (" +
                    "_id integer primary key autoincrement," +
                    "questid text,no_quest text,fx_create text,provs text,friends text, no_auto text,no_pais text," +
                    "nu_quest text,type_quest text,days_quest text,perso_quest text, sync_dwh integer )"
            );
        }

        /**
         * Makes no changes, so after a version rise existing databases keep their old schema.
         * Tables added to onCreate reach only databases created from scratch.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
