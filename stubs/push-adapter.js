// Stand-in for the push service: each push is appended to a file as one JSON line with the ids of
// the installations it went to and its data, and reported sent to each of them.
const fs = require('fs');

class PushAdapter {
  constructor(file) {
    this.file = file;
  }

  getValidPushTypes() {
    return ['android', 'ios'];
  }

  send(body, installations) {
    const ids = installations.map((installation) => installation.installationId);
    fs.appendFileSync(this.file, JSON.stringify({ installations: ids, data: body.data }) + '\n');
    return Promise.resolve(installations.map((device) => ({ device, transmitted: true })));
  }
}

module.exports = PushAdapter;
