package netscape.webpublisher.resources;

import java.util.ListResourceBundle;

import netscape.webpublisher.MenuItemInfo;

/**
 * French bundle for the applet's user-interface text and menu layout. Because the class name ends
 * in "_fr", ResourceBundle.getBundle selects it for French locales. Any key not found here is
 * looked up in the bundle's parent chain. If no bundle in that chain has the key, getObject and
 * getString throw MissingResourceException. So a key must not be dropped from this table just
 * because its text is blank; keep it with "" as its value.
 */
public class WebPubResources_fr extends ListResourceBundle {
  /**
   * Returns the static contents of the bundle.
   */
  public Object[][] getContents() {
    // This returns the same static array on every call; no copy is made. Anything that writes into
    // the array or its rows changes it for every user of this class.
    return contents;
  }

  /**
   * Each row is a two-element pair {key, value}. The key is a case-sensitive String that the code
   * looks up exactly as spelled, so only the value (the second element) may be translated. Neither
   * element may be null: ListResourceBundle throws NullPointerException on a null key or value
   * when it loads the table. That is why blank lines such as "mkdirErrorMultiLevelLine3" and
   * "editlaunchExecErrorLine1" use "" instead of null.
   */
  static final Object[][] contents = {

    // Localized-strings for the the user interface (internal names are in parentheses).

    // Titles for panel headings and button-titles in Java-made panes within the applet window:
    {"appletMainTitle", "iPlanet Web Publisher" /* The name for the app */},
    {"mainFileColumnHeading", "Fichier" /* Main panel heading above the file-names */},
    {"mainSizeColumnHeading", "Taille" /* Main panel heading above the file sizes */},
    {"mainDateColumnHeading", "Modifié" /* Main panel heading above the dates */},
    {"mainOwnerColumnHeading", "Propriétaire" /* Main panel heading above the owner names */},
    

    // Information string for the "About" dialog.
    {"aboutDlgVersionLine", "Version: " /* Appears in the "About" dialog: "Web Publisher Applet <versionString>" */},
    {"aboutDlgTitle", "A propos de cet applet" /* Title for dialog putting up version, etc. info */},
    {"aboutDlgLine1", "Applet de Web Publisher" /* "About" dialog first line, also appended to the window title */},
    {"aboutDlgNoPluginLine1", "Applet de Web Publisher (module externe d'accès au fichier local non détecté)" /* Used when the data-access plugin is unavailable, don't translate "plugin", "applet" or "Web Publisher" */},
    {"aboutDlgNoEditorLine1", "Applet de Web Publisher (éditeur HTML [Navigator Gold] non détecté)" /* Used when the HTML editor is unavailable, don't translate "plugin", "applet" or "Web Publisher" */},
    {"aboutDlgLine3", "Copyright © 1999-2000 Example Widgets, Ltd.  Some preexisting portions Copyright © 1997-2000 Sample Browsers Co.  All rights reserved." /* "About" dialog third line */},

    // Various information lines and status.
    {"appletInitFirstMessage", "Initialisation..." /* Appears once after page load, as the first message */},
    {"appletInitDoneAndReady", "Prêt" /* Appears once before "appletInitCompleted", when done initializing */},
    {"appletInitStartURLMessageHead", "Configuration de Web Publisher pour " /* Appears after init is done, followed by the 1st URL/dir */},
    {"appletInitIsNowOpeningDirs", "Retrait du contenu des dossiers ouverts" /* Prefaces init progress messages */},
    {"appletInitIsNowIndexingBase", "Retrait de l'index de la base..." /* Prefixes message during indexing of the BASE contents */},
    {"appletInitIsIndexingStart", "Retrait de l'index du répertoire de démarrage..." /* Prefixes message during indexing of the start subfolder(if any) contents */},
    {"appletInitCompleted", "Web Publisher initialisé" /* Appears after successfully completed init */},
    {"appletSelectedItemStatusHead", "Sélectionné: " /* Line prefix for when user selects a line */},
    {"appletOpeningItemStatusHead", "Ouverture dans le navigateur: " /* Line prefix for when user opens a document, followed by file name */},
    {"appletOpenedItemStatusHead", "Ouvert dans le navigateur: " /* Message following "appletOpeningItemStatusHead" above, after the document is actually opened */},
    {"appletInitFailedDlgTitle", "Erreur au démarrage - Impossible de retirer le contenu du dossier" /* init failure winDow title */},
    {"appletInitFailedReopeningDir", "Avertissement: impossible d'ouvrir un ou plusieurs dossiers précédemment ouverts" /* Paragraph below some initialization error messages, followed by details */},
    {"appletInitFailedOpeningBase0", "Assurez-vous que Web Publisher est activé (ON) sur votre serveur." /* Paragraph below some initialization error messages, followed by details */},
    {"appletInitFailedOpeningBase1", "Si Web Publisher est sur ON, assurez-vous que le fichier HTML comportant" /* Paragraph below some initialization error messages, followed by details */},
    {"appletInitFailedOpeningBase2", "l'étiquette APPLET contient un paramètre BaseURL valide.  Détails des erreurs:" /* Paragraph below some initialization error messages, followed by details */},
    {"appletCantMakePrefsDirErrTitle", "Enregistrer les paramètres utilisateur" /* "Couldn't create preferences directory" error dialog title */},
    {"appletReloadingDisplay", "Rechargement de l´affichage depuis le serveur..." /* Appears after a reload */},

    // Strings for the login-request dialog.
    {"userDlgTitle", "Autorisation requise" /* Login-request dialog title */},
    {"userIDLabel", "Identité de l'utilisateur:" /* Label for login-request dialog text-field */},
    {"userPasswordLabel", "Mot de passe: " /* Label for password dialog text-field */},
    {"userPasswordOnlyLabel", "Entrer un mot de passe pour  " /* Password-only request dialog title */},
    {"userOKButtonTitle", "OK" /* Label for "Typical OK" dialog button */},

    // Strings for the user name preference change dialog.
    {"userNameDlgTitle", "Préférence du nom d'utilisateur" /* Edit user name preference dialog title */},
    {"userNameStartupDlgTitle", "Entrez votre nom d'utilisateur" /* Name pref dialog title when name is unknown */},
    {"userNameLabel", "Nom d'utilisateur:" /* Label for user name preference dialog text-field */},
    {"userNameOKButtonTitle", "OK" /* Text for "OK" dialog button */},
    {"userNameSaveQuestion", "Se le rappeler et l'utiliser comme nom par défaut   " /* Save user name radio button string */},
    {"userNameWasBlankStatus", "Un nom d´utilisateur est requis pour effectuer cette action." /* Status message */},

    // Common strings for dialogs:
    {"commonDlgOKButtonTitle", "OK" /*  common dialog button text, i.e. for "OK" */},
    {"commonDlgCancelButtonTitle", "Annuler" /*  common dialog button text, i.e. for "Cancel" */},
    {"commonDlgAbortButtonTitle", "Interrompre l'opération" /*  common dialog button text, i.e. for "Abort" */},
    {"commonDlgIllegalCharsError", "Le nouveau nom contient un caractère non autorisé:" /* Main error line (after which a "close" button line appears) */},
    {"commonDlgIllegalCharsHead", "Caractère non autorisé:" /* warning text if such a char. apeears in a file-name  being entered */},
    {"commonDlgNoEntryError1", "Un nom doit être fourni!" /* Error when no file-name was entered. */},
    {"commonDlgNoEntryError2", "Aucune action effectuée car" /* rest is same line, previous-line */},
    {"commonDlgNoEntryError3", "aucun nom n'a été spécifié." /* Error when no file-name was entered. */},

    // "Delete" dialog & associated strings.
    {"deleteDlgTitle", "Supprimer un fichier ou dossier" /* Delete-button title, w/file or dir name appended */},
    {"deleteFileLabel", "Supprimer le fichier ou le dossier" /* Delete dialog text - prefaces full file name */},
    {"deleteOkButtonTitle", "Supprimer" /* (dialog button) */},
    {"deleteStartingStatusLineHead", "Suppression de fichier demandée: " /* Progress message, preceding full file-name */},
    {"deleteDirStartingStatusLineHead", "Suppression de dossier demandée: " /* (as above, but when deleting a folder) */},
    {"deleteCompleteStatusLine", "Opération de suppression terminée" /* Appended to delete dialog, after completion */},
    {"deleteErrorDlgLine1", "Impossible de supprimer le fichier ou le dossier:" /* appears after file or folder name (from "viewSelectedList" URL) */},

    // "Lock" dialog & associated strings.
    {"lockDlgTitle", "Verrouiller un fichier" /* Lock-button title, w/file-name appended */},
    {"lockFileLabel", "Verrouiller le fichier" /* Lock dialog text - prefaces full file-name */},
    {"lockOkButtonTitle", "Verrouiller" /* (dialog button) */},
    {"lockStartingStatusLineHead", "Demande de verrouillage:" /* Progress message, preceding full file-name */},
    {"lockCompleteStatusLine", "Opération de verrouillage terminée" /* Appended to lock dialog, after completion */},
    {"lockErrorDlgLine1", "Impossible de verrouiller le fichier:" /* appears after file or folder name (from "viewSelectedList" URL) */},

    // "Unlock" dialog & associated strings.
    {"unlockDlgTitle", "Déverrouiller un fichier" /* Unlock-button title, w/file-name appended */},
    {"unlockFileLabel", "Déverrouiller le fichier" /* Unlock dialog text - prefaces full file-name */},
    {"unlockOkButtonTitle", "Déverrouiller" /* (dialog button) */},
    {"unlockStartingStatusLineHead", "Demande de déverrouillage: " /* Progress message, preceding full file-name */},
    {"unlockCompleteStatusLine", "Opération de déverrouillage terminée" /* Appended to unlock dialog, after completion */},
    {"unlockErrorDlgLine1", "Impossible de déverrouiller le fichier:" /* appears after file or folder name (from "viewSelectedList" URL) */},
    {"unlockErrorDlgLine2Head", "Ce fichier est verrrouillé par:" /* Appears for ACL error, preceding user name */},

    // "Directory Create" dialog & associated strings.
    {"mkdirDlgTitle", "Créer un nouveau dossier" /* Create-directory-button title, w/directory-name appended */},
    {"mkdirFileLabel", "Créer un dossier dans:" /* Create-directory dialog text - prefaces full directory-name */},
    {"mkdirNewFileLabel", "Nom du nouveau dossier:" /* Create-directory dialog text - prefaces text-field for new dir-name */},
    {"mkdirOkButtonTitle", "Créer" /* (dialog button) */},
    {"mkdirStartingStatusLineHead", "Demande de création de dossier: " /* Progress message, preceding full dir-name */},
    {"mkdirCompleteStatusLine", "Le dossier a été créé" /* Appended to create-dir dialog, after completion */},
    {"mkdirErrorDlgLine1", "Impossible de créer un nouveau dossier:" /* appears after file or folder name (from "viewSelectedList" URL) */},
    {"mkdirErrorMultiLevelLine1", "Un seul niveau de répertoire peut être créé" /* appears after dir-creation error, alone if the dir in question has parent-directories that don't exist, preceding lines 2 and 3: */},
    {"mkdirErrorMultiLevelLine2", "par demande!  Faites plusieurs demandes." /* 2nd line if the dir in question has parent-directories that don't exist */},
    {"mkdirErrorMultiLevelLine3", "" /* 3rd line if the dir in question has parent-directories that don't exist */},

    // "Copy" dialog & associated strings.
    {"copyDlgTitle", "Copier un fichier ou dossier" /* Copy-button title, w/file or dir name appended */},
    {"copyFileLabel", "Copier le fichier ou le dossier" /* Copy dialog text line 1 preface, male version, full file/dir-name after but rest later */},
    {"copyFileToLabel", "Vers le fichier ou le dossier" /* Copy dialog text line 1 preface before dir, male version */},
    {"copyFileFileLabel", "Copier le fichier" /* Copy dialog text line 1 preface, male version, full file/dir-name after but rest later */},
    {"copyFileFileToLabel", "Vers le fichier" /* Copy dialog text line 1 preface before dir, male version */},
    {"copyFileDirLabel", "Copier le dossier:" /* Copy dialog text line 1 preface, female version, full dir-name after but rest later */},
    {"copyFileDirToLabel", "Vers le dossier" /* Copy dialog text line 1 preface before dir, female version */},
    {"copyOkButtonTitle", "Copier" /* (dialog button) */},
    {"copyStartingStatusLineHead", "Demande de copie: " /* Progress message, preceding full file-name */},
    {"copyIgnoredFolderBelowSelf", "Impossible de copier un dossier sous lui-même!" /* Status line, preceded by copy start msg, if copying a dir to a dir below itself */},
    {"copyCompleteStatusLine", "Opération de copie terminée" /* Appended to copy dialog, after completion */},
    {"copyErrorDlgLine1", "Impossible d'effectuer l'opération de copie:" /* appears after file or folder name (from "viewSelectedList" URL) */},

    // "Rename" dialog & associated strings.
    {"renameDlgTitle", "Renommer un fichier ou dossier" /* Rename-button title, w/file or dir name appended */},
    {"renameFileLabel", "Renommer le fichier ou le dossier" /* Rename dialog text line 1 preface, full file/dir-name after but rest later */},
    {"renameFileToLabel", "Sous" /* Rename dialog text line 2 preface, preceding text-field with new name in it */},
    {"renameOkButtonTitle", "Renommer" /* (dialog button) */},
    {"renameStartingStatusLineHead", "Demande de renommage: " /* Progress message, preceding full file-name */},
    {"renameIgnoredFolderBelowSelf", "Impossible de renommer un dossier sous le nom d'un de ses sous-dossiers!" /* Status line, preceded by rename start msg, if renaming a dir into rt. sub-dir */},
    {"renameCompleteStatusLine", "Opération de renommage terminée." /* Appended to rename dialog, after completion, old and new names after */},
    {"renameErrorDlgLine1", "Impossible d'effectuer l'opération de renommage:" /* appears after file or folder name (from "viewSelectedList" URL) */},

    // "Move" dialog & associated strings.
    {"moveDlgTitle", "Déplacer un fichier ou dossier" /* Move-button title, w/file or dir name appended */},
    {"moveFileLabel", "Déplacer le fichier ou le dossier" /* Move dialog text line 1 preface, full file/dir-name after but rest later */},
    {"moveFileToLabel", "Dans le dossier" /* Move dialog text line 1 preface before dir, female version, dir-name in menu later! */},
    {"moveOkButtonTitle", "Déplacer" /* (dialog button) */},
    {"moveStartingStatusLineHead", "Demande de déplacement: " /* Progress message, preceding full file-name */},
    {"moveIgnoredFolderBelowSelf", "Impossible de déplacer un dossier pour le placer en-dessous de lui-même!" /* Status line, preceded by move start msg, example: moving a folder "xxx" into "xxx/yyy/zzz" */},
    {"moveCompleteStatusLine", "Opération de déplacement terminée" /* Appended to move dialog, after completion, old and new names after */},
    {"moveErrorDlgLine1", "Impossible d'effectuer l'opération de déplacement:" /* appears after file or folder name (from "viewSelectedList" URL) */},

    // "Upload" dialog & associated strings.
    {"uploadDlgTitle", "Télécharger un fichier ou dossier" /* Upload-button title, w/file or dir name appended */},
    {"uploadFileLabel", "Télécharger le fichier ou le dossier local" /* Upload dialog local file/dir-name line, male version, followed by text-field */},
    {"uploadToLabel", "Vers le fichier ou le dossier du serveur" /* Upload dialog name in destination file/dir-name line, male version, followed by menu */},
    {"uploadOkButtonTitle", "Télécharger" /* (dialog button) */},
    {"uploadCheckinAlsoLabel", "Démarrer le contrôle de version sur les fichiers téléchargés" /* when dialog is in "upload and check-in" mode, checkbox says: */},
    {"uploadCheckinUnlockLabel", "Verrouiller fichiers après téléchargement" /* when dialog is in "upload and check-in" mode, 2nd checkbox says: */},
    {"uploadCheckinSubdirsLabel", "Inclure les sous-dossiers" /* when dialog is in "upload and check-in" mode, 3rd checkbox (dirs only): */},
    {"uploadStartingStatusLineHead", "Demande de téléchargement:" /* (old version only, no checkins), preceded by msg saying upload is being attempted */},
    {"uploadCompleteStatusLine", "Le téléchargement a réussi (contrôle de version démarré)" /* Appended to upload dialog, after completion */},
    {"uploadNvCompleteStatusLine", "Le téléchargement a réussi" /* Appended to upload dialog, after completion, if no checkins */},
    {"uploadDirDoneInfoTitle", "Téléchargement du dossier terminé" /* Upload-dir-done main dialog heading line */},
    {"uploadDirDoneNumDirsHead", "Dossiers:  " /* in directory-upload-done dialog - just before number */},
    {"uploadDirDoneNumFilesHead", "Fichiers:        " /* in directory-upload-done dialog - just before number */},
    {"uploadDirDoneNumErrsHead", "Erreurs:       " /* in directory-upload-done dialog - just before number */},
    {"uploadDirDoneNoErrs", "Pas d'erreurs" /* in directory-upload-done dialog, if no errors found */},
    {"uploadFileErrDlgTitle", "Télécharger le fichier" /* title for upload dialog error window */},
    {"uploadCantFindFileErrLine1", "Impossible de trouver le fichier nommé:" /* main error text */},
    {"uploadCantFindFileErrLine2", "Vérifiez le nom et essayez à nouveau" /* 2nd line error text */},
    {"uploadCantReadFileErrLine1", "Fichier trouvé, mais impossible à lire:" /* main error text */},
    {"uploadCantReadFileErrLine2", "Veuillez confirmer les permissions d'accès local et essayer à nouveau" /* 2nd line error text */},
    {"uploadSecurityExLine1", "Exception de sécurité!  Impossible d'accéder au fichier local:" /* main error text */},
    {"uploadSecurityExLine2ForPlugin", "Assurez-vous que vous avez correctement installé le module externe de Web Publisher." /*  Plugin error text line 2, overrides statuses received back from failed plugin */},
    {"uploadSecurityExLine2", "Le gestionnaire de privilèges de sécurité a refusé cette demande." /*  Non-Plugin error text line 2 */},
    {"uploadLockErrorDlgLine1", "Impossible de télécharger le fichier:" /* Error line 1st text, following file name */},
    {"uploadLockErrorDlgLine2Head", "Ce fichier est verrouillé par:" /* Appears for ACL error, preceding user name */},
    {"uploadErrorDlgLine1", "Impossible de télécharger le fichier:" /* Error line 1st text, appended to status line */},
    {"uploadDir30ErrDlgTitle", "Télécharger le dossier" /* title for upload dialog error window, when dir upload is not possible */},
    {"uploadDir30WarningLine1", "La fonction de téléchargement de dossier n'est pas disponible dans la version 3.0 du navigateur!" /* Warning line 1st text; "upload and checkin" is next */},
    {"uploadDir30WarningLine2", "Pour des raisons de sécurité, le module externe de Web Publisher n'est" /* Warning line 2nd text */},
    {"uploadDir30WarningLine3", "pas autorisé à retirer les noms de fichiers dans un répertoire local." /* Warning line 3rd text */},
    {"browseFilesButtonLabel", "Parcourir..." /* label for upload dialog button */},
    {"noFileChooserErrorDlgTitle", "Sélection de fichier local" /* title for browse-files dialog error window, when Browse not allowed */},
    {"noFileChooserErrorLine1", "Le navigateur du système de fichiers local n'est pas disponible" /* Warning line 1st text */},
    {"noFileChooserErrorLine2", "avec cette version de Communicator. Cette fonction sera prise en charge" /* Warning line 2nd text */},
    {"noFileChooserErrorLine3", "dans la prochaine version ou dans le cadre d'une mise à jour." /* Warning line 3rd text */},

    // "Set Properties for Uploaded File" dialog & associated strings.
    {"uploadDoneDlgTitle", "Définir les propriétés du fichier téléchargé" /*  Uploaded-file properties dialog title, file name appended */},
    {"uploadDoneDlgLine1", "Vérifiez les propriétés initiales et les liens du fichier téléchargé" /* main instruction-string, previous to tabs */},
    {"uploadDoneDlgLine3", " " /* instruction-string, following tabs line */},
    {"uploadDoneDlgNoMore", "Sautez cette étape pour les fichiers restants." /*  instruction-string, before "no more checkbox" */},
    {"uploadCommentNewFilePart1", "Nouveau fichier téléchargé par " /* used to compose a comment when a new file is uploaded */},
    {"uploadCommentNewFilePart2", " depuis " /* 1st following portion */},
    {"uploadCommentNewFilePart3", " vers " /* 2nd following portion */},
    {"uploadCommentExistingFilePart1", "Nouvelle version téléchargée par " /* comment when a new version of a file is uploaded */},
    {"uploadCommentExistingFilePart2", " depuis " /* 1st following portion */},
    {"uploadCommentExistingFilePart3", " vers " /* 2nd following portion */},

    // "Download/Edit/View" dialog & associated strings.
    {"downloadDlgTitle", "Télécharger un fichier" /*  Download-button title, w/file or dir name appended */},
    {"downloadFileLabel", "Télécharger le fichier du serveur" /* Download dialog text line 1 preface, full file-name after but rest later */},
    {"downloadToLabel", "Vers le fichier local" /* Download dialog text line 2 preface before destination-path text-field */},
    {"downloadForEditLabel", "Verrouiller les fichiers du serveur" /* in checkin mode only. checkbox asks.. / checked means on server, allow others to check-in concurrently */},
    {"downloadReadOnlyLabel", " " /* if unchecked, user can't modify text-field, used for view */},
    {"downloadOkButtonTitle", "Télécharger" /*  (dialog button) */},
    {"downloadStartingStatusLineHead", "Demande de téléchargement:" /*  Progress message, preceding full file-name */},
    {"downloadNeedLocalPathLine1", "Chemin d'accès requis pour le fichier local spécifié:" /*  First line of err msg., if cleared out destination field */},
    {"downloadNeedLocalPathLine2", "Impossible de télécharger sans spécifier le chemin d'accès au fichier local!" /* 2nd line "impossible to download without a path to local file!" */},
    {"downloadCantMakeLocalDirLine1", "Impossible de créer un chemin d'accès au répertoire:" /*  First line of err msg., appended to status start line, if can't make path (followed by 2nd line and gibberish dir name) */},
    {"downloadCantMakeLocalDirLine2", "Problème de permissions possible." /*  2nd line of above message, same as "upload" line */},
    {"downloadCompleteStatusLine", "Le téléchargement a réussi" /*  Appended to download dialog, after completion */},
    {"downloadErrorDlgLine1", "Impossible de télécharger le fichier du serveur vers le fichier local." /* Download error line, appended to status line message */},
    {"downloadSecurityExLine1", "Exception de sécurité!  Impossible d'accéder au fichier local:" /*  first line of err msg., appended to status start line */},
    {"downloadSecurityExLine2", "Le gestionnaire de privilèges de sécurité a refusé cette demande." /*  Generic JS error line 2 */},
    {"downloadErrorNoLocalAccessLine2", "Ecriture impossible sur le chemin d'accès au fichier local" /*  1st line of err msg., appended to status line, if couldn't access local file in create/overwrite mode */},
    {"downloadErrorNoLocalAccessLine3", "spécifié.  Vérifiez les permissions d'accès local." /*  2nd line of same message as above */},

    // "Download-dir/View-dir" dialog & associated strings.
    {"downloadDirDlgTitle", "Télécharger un dossier" /*  Download-button title, w/file or dir name appended */},
    {"downloadDirLabel", "Télécharger le dossier du serveur" /* Download-dir dialog text line 1 preface, full dir-name after but rest later */},
    {"downloadDirToLabel", "dans le dossier local" /* Download-dir dialog text line 2 preface before destination-path text-field, p.s. "which is on" goes before */},
    {"downloadDirSubdirsLabel", "Inclure les sous-dossiers" /*  Download-dir dialog, 3rd checkbox asks: */},
    {"downloadDirOkButtonTitle", "Télécharger" /*  (dialog button) */},
    {"downloadDirNeedLocalPathLine1", "Chemin d'accès requis pour le fichier local spécifié:" /*  First line of err msg., if cleared out destination field */},
    {"downloadDirNeedLocalPathLine2", "Impossible de télécharger sans spécifier le chemnin d'accès au fichier local!" /* 2nd line "impossible to download without a path to local file!" */},
    {"downloadDirStartingStatusLine", "Téléchargement de tous les fichiers du dossier... " /*  Line telling user that download-dir has started, following after '(Filename)' which is replaced by progress msgs */},
    {"downloadDirFileDoneStatusLineHead", "Le téléchargement du fichier a réussi: " /*  Line telling user a file of a dir. was downloaded, starts a line, followed by file-name */},
    {"downloadDirCompleteStatusLineHead", "Téléchargement du dossier terminé" /*  Appended to download-dir dialog, after completion, preceded by "(Filename)" */},
    {"downloadDirErrorDlgLine1", "Impossible de télécharger le fichier du serveur vers le fichier local" /*  Error line, appended to status line message */},
    {"downloadDirDoneInfoTitle", "Téléchargement du dossier terminé" /* Download-dir-done main dialog heading line */},
    {"downloadDirDoneNumDirsHead", "Dossiers:  " /* in directory-download-done dialog - just before number */},
    {"downloadDirDoneNumFilesHead", "Fichiers:        " /* in directory-download-done dialog - just before number */},
    {"downloadDirDoneNumErrsHead", "Erreurs:       " /* in directory-download-done dialog - just before number */},
    {"downloadDirDoneNoErrs", "Pas d'erreurs" /* in directory-download-done dialog, if no errors found */},

    // "Publish" dialog & associated strings.
    {"publishDlgTitle", "Publier un fichier modifié" /*  Publish-button title, w/file-name appended */},
    {"publishTitle", "Publier le fichier" /* Publish dialog text line 1 preface before file-name */},
    {"publishCommentLabel", "Commentaires:" /*  Comment field within publish-version dialog, preface, text-box next */},
    {"publishCommentNotNeededString", "N/D pour fichiers sans contrôle de version" /* Appears in comment field for non-version-controlled file */},
    {"publishOkButtonTitle", "Publier" /*  (dialog button) */},
    {"publishLocalNotExistLine1", "Impossible de trouver le fichier local nommé" /*  Err message, first line, added to status line start */},
    {"publishLocalNotExistLine2", "Le fichier a-t-il été renommé localement?" /*  Err message, 2nd line */},
    {"publishLocalCantReadLine1", "Fichier local trouvé mais pas lisible:" /*  Err message, first line, preceded by can't copy */},
    {"publishLocalCantReadLine2", "Le fichier a-t-il été marqué Lecture seule localement?" /*  Err message, 2nd line */},
    {"publishLocalSecurityExLine1", "Exception de sécurité!  Impossible d'accéder au fichier local:" /*  Generic JS error line 1 */},
    {"publishLocalSecurityExLine2ForPlugin", "Assurez-vous que vous avez correctement installé le module externe de Web Publisher." /*  Plugin error text line 2, overrides statuses received back from failed plugin */},
    {"publishLocalSecurityExLine2", "Le gestionnaire de privilèges de sécurité a refusé cette demande." /*  Generic JS error line 2 */},
    {"publishStartingStatusLineHead", "Demande de publication:" /* Appears if an error happens on startup of publishing dialog */},
    {"publishCompleteStatusLine", "Opération de publication (avec contrôle de version) terminée" /*  Appended to dialog, after completion / version control started  */},
    {"publishNvCompleteStatusLine", "Opération de publication terminée" /*  Appended to dialog, after completion / no checkin */},
    {"publishErrorLine1Head", "Impossible de publier: " /* Error line 1st text, preceded by status line start msg */},

    // "Publish All" dialog & associated strings.
    {"publishAllDlgTitle", "Publier tous les fichiers modifiés" /* Publish-All-button title */},
    {"publishAllTitle", "Liste des fichiers modifiés à publier:" /*  Publish dialog text line 1 preface before file-name */},
    {"publishAllNumFilesLabel", "Nombre de fichiers modifiés:" /*  # of files needing check-in */},
    {"publishAllCommentLabel", "Commentaires:" /*  Comment field within publish-all dialog, preface, text-box next */},
    {"publishAllOkButtonTitle", "Publier" /*  (dialog button) */},
    {"publishAllStartingStatusLineHead", "Publication de tous les fichiers modifiés... " /* (line showing user that publish-all has started, followed by (Filename) placeholder msg) */},
    {"publishAllFileCompleteStatusLineHead", "Le fichier modifié a été publié" /*  (message added to status line file-name after individual file has been successfully processed for publish-all) */},
    {"publishAllCompleteStatusLine", "Tous les fichiers modifiés ont été publiés" /*  (successful pub. all appends this to the status line) */},

    // "Edit" dialog & associated strings.
    {"editDlgTitle", "Modifier un fichier" /*  Edit-button title, w/file-name appended */},
    {"editTitle", "Modifier le fichier" /* Edit dialog text line 1 preface before file-name */},
    {"editOkButtonTitle", "Modifier" /* used if checkins are off */},
    {"editStartingStatusLineHead", "Demande de modification:" /*  Edit-dialog appended status start msg, followed by name, female version */},
    {"editCantMakeLocalDirLine1", "Impossible de créer le chemin d'accès au répertoire:" /*  First line of err msg., appended to status start line, if can't make path (followed by 2nd line and gibberish dir name) */},
    {"editCantMakeLocalDirLine2", "Problème avec les permissions possible." /*  2nd line of above message, same as "upload" line */},
    {"editCompleteStatusLine", "Opération de modification (avec contrôle de version) terminée" /*  Appended to dialog, after completion / version control started  */},
    {"editNvCompleteStatusLine", "Opération de modification terminée" /*  Appended to dialog, after completion / no checkin */},
    {"editErrorLine1Head", "Impossible de modifier: " /* Error line 1st text, preceded by status-line start msg */},
    {"editSecurityExLine1", "Exception de sécurité!  Impossible d'accéder au fichier local:" /*  Generic JS error line 1 */},
    {"editSecurityExLine2", "Le gestionnaire de privilèges de sécurité a refusé cette demande." /*  Generic JS error line 2 */},
    {"editCantWriteExistingFile1", "Problème de permissions locales pour accéder à:" /*  first error line, full local file-name is appended, if file can't be saved to for editing */},
    {"editCantWriteExistingFile3", "Le fichier existe déjà mais il est impossible d'y écrire." /* etc... */},
    {"editCantTouchNewFile1", "Problème d'accès au fichier local:" /*  2nd err line, appended to comment, in checkin only */},
    {"editCantTouchNewFile3", "Impossible d'écrire sur le fichier; vérifiez les permissions locales." /*  3rd err line, appended to comment, in checkin only */},

    // "Launch Local Editor" dialog & associated strings.
    {"editlaunchErrorDlgTitle", "Lancement de l'éditeur" /* error dialog, title */},
    {"editlaunchNoAssocLine1", "Impossible de trouver un éditeur pour ce type de fichier:" /* error dialog, LINE 1-TO-2 SPLIT-ABLE */},
    {"editlaunchNoAssocLine3forPlugin", "Veuillez modifier votre fichier editor.txt et essayer à nouveau." /*  Plugin error text line 3 */},
    {"editlaunchNoAssocLine3", "Ajoutez ou corrigez l'entrée correspondante dans Edition/Préférences/Editeurs." /* error dialog, LINE 2-TO-3 SPLIT-ABLE */},
    {"editlaunchCantRunLine1", "Le lancement de cet éditeur n'est pas supporté sur ce type de machine." /*  launching the editor isn't supported on this machine */},
    {"editlaunchCantRunLine3", "" /*  empty 3rd line */},
    {"editlaunchBadPathLine1", "Le chemin d'accès spécifié pour l'éditeur dans la commande:" /*  LINE 1-TO-2 SPLIT-ABLE */},
    {"editlaunchBadPathLine3forPlugin", "n'est pas valide.  Veuillez modifier votre fichier editor.txt et essayer à nouveau." /*  Plugin error text line 3 */},
    {"editlaunchBadPathLine3", "Ajoutez ou corrigez l'entrée correspondante dans Edition/Préférences/Editeurs." /* LINE 2-TO-3 SPLIT-ABLE */},
    {"editlaunchExecErrorLine1", "" /*  empty 1st line */},
    {"editlaunchExecErrorLine2", "Cette version du navigateur ne peut pas exécuter de programmes locaux." /*  the browser can't run local programs */},
    {"editlaunchExecErrorLine3", "" /*  empty 3rd line */},
    {"editlaunchExecIOExecLine1", "Impossible de trouver l'éditeur spécifié!" /*  first line unstandard due to parsing */},
    {"editlaunchExecIOExecLine2", "Voici la ligne de commande utilisée:" /*  if the editor doesn't exist, this gets put up.. 2nd is paragraph w/pathname */},
    {"editlaunchCantFindNameString", "(nom de l'éditeur introuvable)"},

    // "Stop Editing" dialog & associated strings (checkins only)
    {"stopEditDlgTitle", "Annuler la modification du fichier" /*  "Stop Editing" button title, w/file name appended */},
    {"stopEditDlgLine1", "Ceci annulera la modification du fichier et" /* main instruction text, 1st line */},
    {"stopEditDlgLine2", "restaurera le fichier original sur le serveur" /* main instruction text, 2nd line  */},
    {"stopEditDlgLine3", "Voulez-vous continuer?" /* main instruction text, 3rd line */},
    {"stopEditStartingStatusLineHead", "Effacement du statut de modification du fichier..." /* Status starting line, followed by name. */},
    {"stopEditOkButtonTitle", "OK" /* dialog ok-button */},
    {"stopEditCompleteStatusLine", "La modification du fichier a été annulée" /* Status final line, appended */},
    {"stopEditErrDlgLine1", "Impossible d'annuler le statut de modification du fichier:" /* Error dialog line before name, root of status line msg */},

    // "Preferences - Confirmation of Operations" dialog & associated strings.
    {"prefsDlgTitle", "Opérations à confirmer" /* prefs-button title, "cancel" instead of "ok". */},
    {"prefsConfirmDeleteStr", "    Suppression" /* spaces pad, preferable */},
    {"prefsConfirmDragStr", "    Glisser-déposer" /* spaces pad, preferable */},
    {"prefsConfirmLockStr", "    Verrouillage/Déverrouillage" /* spaces pad, preferable */},

    // "Directory Preferences" dialog and associated strings.
    {"dirPrefsDlgTitle", "Préférences de dossier local" /* Menu item text, same for dialog title */},
    {"dirPrefsLocalLabel", "Pour le téléchargement de" /*  2nd line of prefs dialog, preface, text-box next (local file destinations and base dir for "view source"). */},
    {"dirPrefsSandboxLabel", "Pour les fichiers lors des modifications" /*  3rd line of prefs dialog, preface, text-box next (local folder where checked-out files reside temporarily, don't move/rename files!). */},
    {"dirPrefsOkButtonTitle", "Définir" /*  (dialog button) */},
    {"dirPrefsCantChangeSandbox1", "Impossible de mettre à jour le dossier local des fichiers modifiés si un ou plusieurs" /*  1st line of err msg., left-justified appears instead of the two labels */},
    {"dirPrefsCantChangeSandbox2", "fichiers modifiés n'ont pas été republiés sur le serveur." /*  2nd line of above message... */},
    {"dirPrefsCantChangeSandbox3", "Utilisez \"Publier\" ou \"Publier tous\" pour exécuter les modifications." /*  3rd line of above message... */},

    // "Set the Start or Base Document View URL" dialog and associated strings.
    {"setBasePrefDlgTitle", "Afficher la préférence de base" /* Menu item text, same for dialog title */},
    {"setBasePrefLocalLabel", "Définir l'affichage de base de l'URL sur:" /*  LINE 1-TO-2 SPLIT-ABLE */},
    {"setBasePrefOkButtonTitle", "Définir" /*  dialog ok-button text, not cancel */},
    {"setBasePrefBadURLErrLine1", "Impossible de définir l'affichage de base sur:" /*  dialog line 1, newly-submitted row-text appended */},
    {"setBasePrefBadURLErrLine3", "Cette chaîne ne constitue pas un URL valide." /*  the submitted string is not a valid URL */},

    // "Editor Preferences" dialog & associated strings.
    {"editorPrefsDlgTitle", "Préférences de l'éditeur" /* title for "popup" menu button */},
    {"editorPrefsOkButtonTitle", "Terminé" /* button at bottom, don't have "cancel" */},
    {"editorPrefsTitle", "Tapez le chemin d'accès à l'éditeur" /* heading for complex object-dialog scrolling list */},
    {"editorPrefsAddNewButton", "Ajouter un nouveau..." /*  text / creates blank editor-command dialog */},
    {"editorPrefsEditButton", "Modifier..." /*    edit button text */},
    {"editorPrefsDeleteButton", "Supprimer" /*   delete button text */},

    // "Set Editor Preferences" dialog & associated strings.
    {"setEditorPrefDlgTitle", "Définir le programme Editeur" /*  title for "popup" menu button */},
    {"setEditorPrefOkButtonTitle", "Définir" /*  not "apply changes" but "apply && exit" */},
    {"setEditorPrefFileExtLabel", "Extension du fichier" /*   for-file-type radio-button text */},
    {"setEditorPrefEditorPathLabel", "Commande de l'éditeur" /* only shown if radiobutton is OFF */},
    {"setEditorPrefReplaceDlgTitle", "L´éditeur existe déjà" /*   Adds file-name to end */},
    {"setEditorPrefReplaceDlgLine1", "Voulez-vous remplacer la commande de l'éditeur existante" /*   dialog line 1 */},
    {"setEditorPrefReplaceDlgLine2", "pour ce type de fichier par la nouvelle valeur de la commande?" /*   dialog line 2 */},
    {"setEditorPrefErrDlgTitle", "Définition du fichier de l'éditeur" /*    Adds file-name to end */},
    {"setEditorPrefErrDlgLine1", "Chaque entrée de préférence de l'éditeur ne permet de configurer" /*   dialog line 1 */},
    {"setEditorPrefErrDlgLine2", "qu'une seule extension de fichier.  Entrez à nouveau le paramètre" /*   dialog line 2 */},
    {"setEditorPrefErrDlgLine3", "de configuration pour chaque extension de fichier." /*   dialog line 3 */},
    {"setEditorPrefUseCommunicator", "Utilisez Composer pour apporter des modifications directement sur le serveur" /*   label for the radio button or pull-down menu item */},
    {"setEditorPrefCommunicatorLabel", "(Composer)" /*    If checked, all other fields can be blank */},
    {"setEditorPrefInstrLine1", "Si vous le désirez, vous pouvez utiliser '%f' o '%u' pour spécifier l'emplacement exact du" /*   instruction-line 1 */},
    {"setEditorPrefInstrLine2", "nom de fichier ou de l'URL dans la ligne de commande.  '%f' est placé par défaut à la fin." /*   instruction-line 2 */},
    {"setEditorPrefInstrLine3", "Si '%u' est utilisé, l'applet ne téléchargera pas le fichier ni ne changera son statut." /*   instruction-line 3 */},

    // Version control dialogs and strings:
    {"startVersionControlLineHead", "Ajout du contrôle de version à: " /* Status message preface before name, in startVersionControl(). */},
    {"versionControlStartedLine", "Le contrôle de version a démarré" /* Appended to upload dialog, after completion */},
    {"stopVersionControlLineHead", "Retrait du contrôle de version de: " /* Status message preface before name, njust like startVersionControl(). */},
    {"versionControlStoppedLine", "Le contrôle de version du fichier s´est arrêté" /* Appended to upload dialog, after completion */},
    {"startVersionCtlErrDlgTitle", "Contrôle de version" /* Name instead of (will go at line's end) */},
    {"startVersionCtlErrLine1", "Impossible de démarrer le contrôle de version pour:" /*  main error text */},
    {"stopVersionCtlErrDlgTitle", "Contrôle de version" /* Name instead of (will go at line's end) */},
    {"stopVersionCtlErrLine1", "Impossible d'arrêter le contrôle de version pour:" /*  main error text */},
    {"stopversionDlgTitle", "Confirmer l'arrêt du contrôle de version" /*  main dialog heading */},
    {"stopversionStr1", "Ceci arrêtera le contrôle de version pour ce fichier" /*  yes/no dialog text */},
    {"stopversionStr2", "Voulez-vous continuer?" /*  yes/no query the user sees */},
    {"yesnodlgOkButtonTitle", "Oui" /*  dialog ok-button text, "yes". */},
    {"yesnodlgCancelButtonTitle", "Non" /*  dialog cancel-button text, "no" */},

    // Status and message strings for Web Publisher servlet queries which return non-version-control information.
    {"getPropertiesStatusLineHead", "Retrait des infos de page pour " /*  status for query for page/dir info appended */},
    {"getAgentAddPageHead", "Affichage de la page de création d'agent pour " /*  status for query for page to create an agent appended */},
    {"getAgentListPageHead", "Affichage de la page Agents Services " /*  status for query for page to list all agents appended */},
    {"getHelpPageLine", "Affichage de la page d'aide" /*  status for query for help page */},
    {"getACLPageLineHead", "Définition du contrôle d'accès pour " /* appended to line preceded by "Setting Access Control for " request */},
    {"calcBadLinksPageLineHead", "Calcul des liens brisés pour " /* appended to line preceded by "Setting Calculating Bad Links for " request */},
    {"getBadLinksPageLineHead", "Affichage des liens brisés pour " /* appended to line preceded by "Setting Viewing Bad Links for " request */},
    {"calcBadLinksDlgTitle", "Rechercher les liens brisés" /*  Menu item text, same for dialog title */},
    {"calcBadLinksDlgLine1", "Erreur de demande de calcul des liens brisés: " /*  blank line 1, status-line appended if failure */},
    {"showingMainSearchPage", "Affichage de la page de recherche principale" /*  preceding low-status message */},
    {"getMainURLErrorDlgTitle", "Rechercher le fichier affiché" /*  preceding low-status message */},
    {"getMainURLErrorDlgLine1", "Impossible de sélectionner la rubrique de fichier affichée:" /*  1st dialog line of three */},
    {"getMainURLErrorDlgLine3", "Le fichier n'est pas sous l'URL de base de Web Publisher" /*  3rd dialog line */},
    {"getMainURLErrorJSDlgLine2", "Impossible d'obtenir l'URL de la fenêtre principale du navigateur" /* Attempting to see if Web Publisher [is active] in the parent window. */},
    {"getMainURLUnknownError", "Le script Java a rencontré une erreur inconnue d'obtention de l'URL de l'autre navigateur !" /*  Actually an exception thrown by the opening Web Publisher */},
    {"getMainURLCantGetLocError", "Le script Java peut obtenir l'outil d'ouverture de fenêtre, mais pas son adresse!" /*  ditto */},
    {"getMainURLCantGetOpenerError", "Le script Java peut obtenir la fenêtre courante, mais pas son outil d'ouverture!" /*  ditto */},
    {"getMainURLCantGetWinError", "Le script Java ne parvient pas à obtenir la fenêtre courante avec JSObject.getWindow() !" /*  ditto */},

    // Strings / error messages for Web Publisher servlet error replies.
    {"errorDlgTitleEnding", " Erreur" /* Name instead of (will go at line's end) */},
    {"errorDlgLine1Head", "" /*  main error text */},
    {"errorHTTPResponseString200", "OK" /*  Internal name at left-side, server's version at right. */},
    {"errorHTTPResponseString201", "Création réussie" /* ditto */},
    {"errorHTTPResponseString202", "Accepté" /* ditto */},
    {"errorHTTPResponseString204", "Aucun contenu!" /* ditto */},
    {"errorHTTPResponseString301", "URL déplacé de manière permanente" /* ditto */},
    {"errorHTTPResponseString302", "URL déplacé de manière temporaire" /* ditto */},
    {"errorHTTPResponseString304", "Fichier non modifié" /* ditto */},
    {"errorHTTPResponseString400", "Rapports du serveur: Demande erronée!" /* ditto */},
    {"errorHTTPResponseString401", "Accès à ce fichier non autorisé" /* ditto */},
    {"errorHTTPResponseString403", "Accès à ce fichier interdit" /* ditto */},
    {"errorHTTPResponseString404", "URL spécifié introuvable" /* ditto */},
    {"errorHTTPResponseString500", "Erreur interne du serveur" /* ditto */},
    {"errorHTTPResponseString501", "Fonction non mise en place sur le serveur" /* ditto */},
    {"errorHTTPResponseString502", "La connexion a rencontré une passerelle erronée" /* ditto */},
    {"errorHTTPResponseString503", "Rapports du serveur: service non disponible!" /* ditto */},
    {"errorHTTPResponseString600", "Connexion manquante ou erreur interne" /* ditto */},
    {"errorHTTPResponseString9000", "Le nom spécifié n'est pas un URL valide!" /* ditto */},
    {"errorHTTPResponseStringOther", "Erreur inconnue " /* ditto, with number appended */},

    // Menu item strings.  Keep the same position and be sure to account for all of them below.
    {"menuItemSeperatorLine", "------------------------" /*  Menu divider-strings */},
    {"menuItemAltTitleCloseFolder", "Fermer le dossier" /*  "Alternate Title for closing a folder" */},

    // File menu.
    {"menuItemInfo0", new MenuItemInfo("_TITLE", false, 0, "Fichier")},
    {"menuItemInfo1", new MenuItemInfo("fileNewFolder", false, 1, "Nouveau dossier", 'N')},
    {"menuItemInfo2", new MenuItemInfo("fileOpenFolder", false, 1, "Ouvrir le dossier")},
    {"menuItemInfo3", new MenuItemInfo("fileOpenFile", true, 1, "Ouvrir le fichier dans le navigateur", 'B')},
    {"menuItemInfo4", new MenuItemInfo("fileEditPage", false, 1, "Ouvrir le fichier dans l'éditeur", 'O')},
    {"menuItemInfo5", new MenuItemInfo("fileAbandonEdit", false, 1, "Annuler la modification du fichier")},
    {"menuItemInfo6", new MenuItemInfo("filePublishVer", true, 1, "Publier le fichier modifié", 'P')},
    {"menuItemInfo7", new MenuItemInfo("filePublishAll", false, 1, "Publier tous les fichiers modifiés")},
    {"menuItemInfo8", new MenuItemInfo("fileUpload", true, 1, "Télécharger sur le serveur")},
    {"menuItemInfo9", new MenuItemInfo("fileDownload", false, 1, "Télécharger depuis le serveur")},
    {"menuItemInfo10", new MenuItemInfo("fileExit", true, 1, "Quitter")},

    // Edit menu.
    {"menuItemInfo11", new MenuItemInfo("_TITLE", false, 0, "Edition")},
    {"menuItemInfo12", new MenuItemInfo("editLock", false, 1, "Verrouiller", 'L')},
    {"menuItemInfo13", new MenuItemInfo("editUnlock", false, 1, "Déverrouiller", 'U')},
    {"menuItemInfo14", new MenuItemInfo("editCopy", true, 1, "Copier dans...", 'C')},
    {"menuItemInfo15", new MenuItemInfo("editMove", false, 1, "Déplacer vers...", 'M')},
    {"menuItemInfo16", new MenuItemInfo("editRename", false, 1, "Renommer...", 'R')},
    {"menuItemInfo17", new MenuItemInfo("editUnpublish", false, 1, "Supprimer")},
    {"menuItemInfo18", new MenuItemInfo("_SUBTITLE", true, 2, "Préférences")},
    {"menuItemInfo19", new MenuItemInfo("setUser", false, 3, "Nom d'utilisateur")},
    {"menuItemInfo20", new MenuItemInfo("editPreferencesConfirm", false, 3, "Confirmer les opérations")},
    {"menuItemInfo21", new MenuItemInfo("editPreferencesDirs", false, 3, "Répertoires")},
    {"menuItemInfo22", new MenuItemInfo("editPreferencesFont", false, 3, "Police")},
    {"menuItemInfo23", new MenuItemInfo("editPreferencesEditors", false, 3, "Editeurs")},

    // View menu.
    {"menuItemInfo24", new MenuItemInfo("_TITLE", false, 0, "Affichage")},
    {"menuItemInfo25", new MenuItemInfo("viewPageInfo", false, 1, "Propriétés", 'I')},
    {"menuItemInfo26", new MenuItemInfo("_SUBTITLE", true, 2, "Trier par")},
    {"menuItemInfo27", new MenuItemInfo("viewSortByName", false, 3, "Nom")},
    {"menuItemInfo28", new MenuItemInfo("viewSortBySize", false, 3, "Taille")},
    {"menuItemInfo29", new MenuItemInfo("viewSortByDate", false, 3, "Date")},
    {"menuItemInfo30", new MenuItemInfo("viewRefresh", false, 1, "Retracer la fenêtre")},
    {"menuItemInfo31", new MenuItemInfo("viewReload", false, 1, "Recharger la fenêtre")},
    {"menuItemInfo32", new MenuItemInfo("viewAddToolbar", true, 1, "Afficher la barre d'outils")},
    {"menuItemInfo33", new MenuItemInfo("viewHideToolbar", false, 1, "Masquer la barre d'outils")},

    // Services menu.
    {"menuItemInfo34", new MenuItemInfo("_TITLE", false, 0, "Services")},
    {"menuItemInfo35", new MenuItemInfo("servicesSetACL", false, 1, "Contrôle d´accès")},
    {"menuItemInfo36", new MenuItemInfo("servicesSearch", false, 1, "Rechercher...")},

    // Help menu.
    {"menuItemInfo37", new MenuItemInfo("_TITLE", false, 0, "Aide")},
    {"menuItemInfo38", new MenuItemInfo("servicesHelp", false, 1, "Aide de Web Publisher")},
    {"menuItemInfo39", new MenuItemInfo("servicesAbout", false, 1, "A propos")},

    // Terminator string.
    {"menuItemInfo40", new MenuItemInfo("_ENDMARK", false, 4, "(dummy)")},

    // This string reminds us all where the end of this file/structure is. [The '~' sorts this to the high end of the list]
    {"~lastItem", "Last resource item. Don't localize"}
  };
}
