package at.orf.android.models

/**
 * Nothing reads its fields yet.
 */
class ConfigMinVersion
