/*
 * Decides which onboarding or home screen to open next from a server stage string, and opens it
 * from the given activity. routeFromResponse parses a JSON response, caches profile fields and the
 * stage in UserPrefs, then routes; routeToStage routes from a stage string alone. Both match
 * stages ignoring case. Some branches start the target and finish the caller, while others fall
 * through to one shared startActivity that leaves the caller open. The feed path sends the user to
 * interests or languages first when either is missing from UserPrefs.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.UserPrefs;


public class StageNavigator {

    /**
     * Returns true whenever a screen is started, and false only when parsing or routing throws,
     * for example on malformed JSON or a missing stage_next_screen. In that case nothing is
     * opened, but any fields stored before the failure stay saved.
     */
    public static boolean routeFromResponse(String response, Activity currentActivity){
        //get stage info from response
        try {

            JSONObject responseObject = new JSONObject(response);

            // Each profile field is stored only when it is present, non-empty and not the text
            // "null", so a JSON null never overwrites a cached value.
            if(responseObject.has("user_id")){
                String userId = responseObject.getString("user_id");
                if(!TextUtils.isEmpty(userId)&&!userId.equalsIgnoreCase("null")){
                    UserPrefs.getInstance().setUserId(userId);
                }
            }
            if(responseObject.has("user_name")){
                String userId = responseObject.getString("user_name");
                if(!TextUtils.isEmpty(userId)&&!userId.equalsIgnoreCase("null")){
                    UserPrefs.getInstance().setUsername(userId);
                }
            }
            if(responseObject.has("full_name")){
                String userId = responseObject.getString("full_name");
                if(!TextUtils.isEmpty(userId)&&!userId.equalsIgnoreCase("null")){
                    UserPrefs.getInstance().setFullName(userId);
                }
            }
            if(responseObject.has("user_pic")){
                String userId = responseObject.getString("user_pic");
                if(!TextUtils.isEmpty(userId)&&!userId.equalsIgnoreCase("null")){
                    UserPrefs.getInstance().setUserImage(userId);
                }
            }

            // This key is required: getString throws when it is missing, which lands in the catch
            // and returns false. An empty value is not saved, yet it still reaches the branches
            // below, matches none of the named stages, and opens the home screen.
            String stageNextScreen = responseObject.getString("stage_next_screen");
            if(!TextUtils.isEmpty(stageNextScreen)){
                UserPrefs.getInstance().setStageNextScreen(stageNextScreen);
            }

            // Branches that return early start the screen and finish the caller. The rest only
            // build the intent for the shared startActivity at the end and do not call finish.
            Intent stageIntent;
            if(stageNextScreen.equalsIgnoreCase("verify_otp")){
                stageIntent = new Intent(currentActivity, VerifyEmailOTPActivity.class);
                stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            else if(stageNextScreen.equalsIgnoreCase("fill_name")){
                // The name, password and birthday stages mark the profile as incomplete before
                // leaving.
                UserPrefs.getInstance().setProfileIncomplete(true);
                stageIntent = new Intent(currentActivity, AddUsernameActivity.class);
                stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                currentActivity.startActivity(stageIntent);
                currentActivity.finish();
                return true;
            }
            else if(stageNextScreen.equalsIgnoreCase("fill_password")){
                UserPrefs.getInstance().setProfileIncomplete(true);
                stageIntent = new Intent(currentActivity, CreatePasswordActivity.class);
                stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            else if(stageNextScreen.equalsIgnoreCase("fill_dob")){
                UserPrefs.getInstance().setProfileIncomplete(true);
                stageIntent = new Intent(currentActivity, AddBirthdayActivity.class);
                stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                currentActivity.startActivity(stageIntent);
                currentActivity.finish();
                return true;
            }
            else if(stageNextScreen.equalsIgnoreCase("fill_categories")){
                UserPrefs.getInstance().setStageNextScreen(stageNextScreen);
                stageIntent = new Intent(currentActivity, ChooseInterestsActivity.class);
                stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            else if(stageNextScreen.equalsIgnoreCase("fill_languages")){
                // This intent is built without the task flags the other stages set, so the current
                // back stack is kept.
                stageIntent = new Intent(currentActivity, ChooseLanguagesActivity.class);

            }
            else {

                // A feed stage still checks the cached interests, then the languages, and opens
                // the first missing one before home. For example, interests "music" with empty
                // languages opens ChooseLanguagesActivity. Any other stage opens home directly.
                if(stageNextScreen.equalsIgnoreCase("feed")){
                    //check for interests and languages
                    String userInterest = UserPrefs.getInstance().getInterests();
                    String userLanguages = UserPrefs.getInstance().getLanguages();

                    if(TextUtils.isEmpty(userInterest)){
                        //navigate to fill interests
                        stageIntent = new Intent(currentActivity, ChooseInterestsActivity.class);
                        stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        currentActivity.startActivity(stageIntent);
                    }
                    else if(TextUtils.isEmpty(userLanguages)){
                        //navigate to fill languages
                        stageIntent = new Intent(currentActivity, ChooseLanguagesActivity.class);
                        stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        currentActivity.startActivity(stageIntent);
                    }
                    else {
                        //navigate to HomeActivity
                        stageIntent = new Intent(currentActivity, HomeActivity.class);
                        stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        currentActivity.startActivity(stageIntent);
                    }



                }
                else {
                    //navigate to HomeActivity
                    stageIntent = new Intent(currentActivity, HomeActivity.class);
                    stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    currentActivity.startActivity(stageIntent);
                }

                currentActivity.finish();
                return true;
            }


            //navigate to intent
            currentActivity.startActivity(stageIntent);
            // Reached only for verify_otp, fill_password, fill_categories and fill_languages,
            // where the caller is not finished.
            return true;


        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Routes the same way without parsing or caching a response and with no exception handling, so
     * stageNextScreen must not be null. Unlike routeFromResponse, an unknown stage also goes
     * through the interests and languages checks before home.
     */
    public static void routeToStage(String stageNextScreen, Activity currentActivity){

        Intent stageIntent;
        if(stageNextScreen.equalsIgnoreCase("verify_otp")){
            stageIntent = new Intent(currentActivity, VerifyEmailOTPActivity.class);
            stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else if(stageNextScreen.equalsIgnoreCase("fill_name")){
            UserPrefs.getInstance().setProfileIncomplete(true);
            stageIntent = new Intent(currentActivity, AddUsernameActivity.class);
            stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            currentActivity.startActivity(stageIntent);
            currentActivity.finish();
            return;
        }
        else if(stageNextScreen.equalsIgnoreCase("fill_password")){
            UserPrefs.getInstance().setProfileIncomplete(true);
            stageIntent = new Intent(currentActivity, CreatePasswordActivity.class);
            stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else if(stageNextScreen.equalsIgnoreCase("fill_dob")){
            UserPrefs.getInstance().setProfileIncomplete(true);
            stageIntent = new Intent(currentActivity, AddBirthdayActivity.class);
            stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            currentActivity.startActivity(stageIntent);
            currentActivity.finish();
            return;
        }
        else if(stageNextScreen.equalsIgnoreCase("fill_categories")){
            // This is the only place in this method that writes to UserPrefs.
            UserPrefs.getInstance().setStageNextScreen(stageNextScreen);
            stageIntent = new Intent(currentActivity, ChooseInterestsActivity.class);
            stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        }
        else if(stageNextScreen.equalsIgnoreCase("fill_languages")){

            stageIntent = new Intent(currentActivity, ChooseLanguagesActivity.class);


        }
        else {

            if(stageNextScreen.equalsIgnoreCase("feed")){
                //check for interests and languages
                String userInterest = UserPrefs.getInstance().getInterests();
                String userLanguages = UserPrefs.getInstance().getLanguages();

                if(TextUtils.isEmpty(userInterest)){
                    //navigate to fill interests
                    stageIntent = new Intent(currentActivity, ChooseInterestsActivity.class);
                    stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    currentActivity.startActivity(stageIntent);
                }
                else if(TextUtils.isEmpty(userLanguages)){
                    //navigate to fill languages
                    stageIntent = new Intent(currentActivity, ChooseLanguagesActivity.class);
                    stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    currentActivity.startActivity(stageIntent);
                }
                else {
                    //navigate to HomeActivity
                    stageIntent = new Intent(currentActivity, HomeActivity.class);
                    stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    currentActivity.startActivity(stageIntent);
                }
                // Finishes the caller once, whichever of the three screens was started above.
                currentActivity.finish();



            }
            else {
                //check for interests and languages
                String userInterest = UserPrefs.getInstance().getInterests();
                String userLanguages = UserPrefs.getInstance().getLanguages();

                if(TextUtils.isEmpty(userInterest)){
                    //navigate to fill interests

                    stageIntent = new Intent(currentActivity, ChooseInterestsActivity.class);

                }
                else if(TextUtils.isEmpty(userLanguages)){
                    //navigate to fill languages
                    stageIntent = new Intent(currentActivity, ChooseLanguagesActivity.class);

                }
                else {
                    //navigate to HomeActivity
                    stageIntent = new Intent(currentActivity, HomeActivity.class);

                }
                stageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                currentActivity.startActivity(stageIntent);
                currentActivity.finish();


            }

            // Every path through this else branch has already started a screen and finished the
            // caller, so the shared start below is skipped.
            return;
        }


        //navigate to intent
        currentActivity.startActivity(stageIntent);

    }

}
