package AppStartup;

import Resources.SavedSettings;

import StaticVariables.Lists;

import Tools.DUserManager;
import Tools.FirmwaresDownloader;
import Tools.KnowDevicesManager;

import WebServices.In.AlcoTextsReader;
import WebServices.In.BackgroundsDownloader;
import WebServices.In.SubscriptionsReader;
import WebServices.In.TongueTwistersReader;
import WebServices.In.TruthOrDaresReader;
import WebServices.In.UsersReader;
import WebServices.In.WebJsonConfigReader;

public class AppStarter
{
    /**
     * Local state (the user, default lists and known settings) is set up before any web reader or
     * downloader starts. The remote steps then start in the order written.
     */
    public void Start()
    {
        //Set user
        DUserManager.InitUser();
        //Fill lists with default names
        Lists.Init();
        //Fill known settings list
        SavedSettings.RefreshAllSettingsList();
        //Retrieve background images from web
        new BackgroundsDownloader().DownloadBackgrounds();
        //Update configuration parameters from web
        new WebJsonConfigReader().ReadConfigurationFromWeb();
        //Online reader for tongue twisters
        new TongueTwistersReader().ReadFromServer();
        //Online reader for alco texts
        new AlcoTextsReader().ReadFromServer();
        //Online reader for subscription items
        new SubscriptionsReader().ReadFromServer();
        //Refresh user from server
        new UsersReader().RefreshUser();
        //Download latest firmware files
        FirmwaresDownloader downloader = new FirmwaresDownloader();
        downloader.DownloadLatestFirmwareFiles();
        //Online reader for truth or dare
        new TruthOrDaresReader().ReadFromServer();
        //Check known devices
        KnowDevicesManager.GetKnownDevicesFromServer();
    }
}
