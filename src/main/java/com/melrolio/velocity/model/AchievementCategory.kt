/*
 * Sorts achievements into ten categories, each with an English and a Spanish title, from lifetime
 * taps and speed through time of day and precision to secrets and mastery.
 */
package com.melrolio.velocity.model

enum class AchievementCategory(val titleEn: String, val titleEs: String) {
    LIFETIME_CLICKS("Lifetime & taps", "Clicks y constancia"),
    SPEED("Speed runs", "Contrarreloj"),
    STREAKS_AND_GAMES("Streaks & games", "Rachas y partidas"),
    TIME_OF_DAY("Time of day", "Horario"),
    PLAYTIME("Time played", "Tiempo jugando"),
    MODES_AND_GRID("Modes & grid", "Modos y red"),
    PRECISION("Precision", "Precisión"),
    COLLECTION("Collection", "Colección"),
    SECRETS("Secrets", "Secretos"),
    MASTER("Mastery", "Maestría")
}
